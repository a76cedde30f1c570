/*
 * Stand-in for the Facebook sign-in and feed service (a sign-in service is not rebuilt here):
 * authorize() signs in at once, dialog() shows the feed dialog's text in a plain dialog, and
 * request() keeps what is posted to me/feed in memory. No network is used.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook {

	/** What has been posted to me/feed, oldest first. */
	public static final List<Bundle> feed = new ArrayList<Bundle>();

	private String accessToken;
	private long accessExpires;

	/**
	 * The app id is ignored and null is accepted, unlike the SDK's constructor, which throws on a
	 * null id.
	 */
	public Facebook(String appId) {
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, 0, listener);
	}

	/** Signs in at once: a new token valid for an hour. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		// No sign-in screen is shown and the permissions and request code are ignored, where the
		// SDK starts a sign-in activity or dialog.
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	/** A post to me/feed is kept and answered with its id; other paths answer "{}". */
	public String request(String graphPath, Bundle params, String httpMethod) {
		if ("me/feed".equals(graphPath) && "POST".equals(httpMethod)) {
			synchronized (feed) {
				feed.add(params);
				return "{\"id\":\"" + feed.size() + "\"}";
			}
		}
		return "{}";
	}

	/** Shows the dialog's description and link; OK completes, Cancel cancels. */
	public void dialog(Context context, String action, final Bundle params, final DialogListener listener) {
		new AlertDialog.Builder(context).setTitle("Facebook " + action)
				.setMessage(params.getString("description") + "\n" + params.getString("link"))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onComplete(params);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}
}
