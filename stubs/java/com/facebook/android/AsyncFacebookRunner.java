/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner: runs Facebook.request on a thread and
 * hands the answer to the listener there.
 */
package com.facebook.android;

import android.os.Bundle;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod,
			final BaseRequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				// Errors end this thread instead of reaching the listener, unlike the SDK.
				listener.onComplete(facebook.request(graphPath, params, httpMethod));
			}
		}.start();
	}
}
