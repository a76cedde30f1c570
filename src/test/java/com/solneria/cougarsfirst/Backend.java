package com.solneria.cougarsfirst;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend replacement of stubs/ once, in-process, and points the app's HTTP and HTTPS
 * traffic at it through the JVM's proxy settings.
 */
final class Backend {

	private static BackendServer server;

	static synchronized BackendServer start() {
		if (server == null) {
			try {
				server = new BackendServer(new File(System.getProperty("stubs.dir", "stubs"), "data"));
				String port = String.valueOf(server.start());
				for (String scheme : new String[] { "http", "https" }) {
					System.setProperty(scheme + ".proxyHost", "127.0.0.1");
					System.setProperty(scheme + ".proxyPort", port);
				}
				System.setProperty("http.nonProxyHosts", "");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Runs the main looper until done holds, as background work finishes. */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Presses the alert's OK and lets its handler run. */
	static void ok(AlertDialog alert) {
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Backend() {
	}
}
