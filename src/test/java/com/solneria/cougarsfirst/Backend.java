/*
 * Starts a fresh BackendServer on the stub data for each test. It installs a default ProxySelector
 * that sends every http and https request through that server, so the app's own host names reach
 * it unchanged. Each routed request is logged together with its thread, and onMainThread filters
 * that log. await, ok and locate drive Robolectric's main looper, alert dialogs and location
 * manager. rows reads what a ListView shows. start must run before a test's first request, as the
 * tests' setUp methods do.
 */
package com.solneria.cougarsfirst;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import backend.BackendServer;

/**
 * Starts the backend replacement of stubs/ in-process, and points the app's HTTP and HTTPS
 * traffic at it through the JVM's default ProxySelector, which also records each request.
 */
final class Backend {

	/** The server the app talks to now. */
	static BackendServer server;

	/** The app's requests since start, each as "main " or "background " (its thread) and its URL without query. */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts a new server on the data files, so each test begins from them. */
	static synchronized BackendServer start() {
		try {
			// The previous server is stopped first, so no test sees another test's server state.
			if (server != null) {
				server.stop();
			}
			server = new BackendServer(new File(System.getProperty("stubs.dir", "stubs"), "data"));
			// The port that server.start returns becomes the proxy address on loopback.
			final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.start()));
			// The log is cleared only after the new server is up, so earlier tests' requests never
			// count.
			requests.clear();
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					// Other schemes connect directly. startsWith("http") catches https as well as
					// http.
					if (!uri.getScheme().startsWith("http")) {
						return List.of(Proxy.NO_PROXY);
					}
					boolean main = Looper.getMainLooper().getThread() == Thread.currentThread();
					requests.add((main ? "main " : "background ") + uri.getScheme() + "://" + uri.getHost() + uri.getPath());
					return List.of(proxy);
				}

				public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return server;
	}

	/** The requests made on the main thread, which would hold the screen while they wait. */
	static List<String> onMainThread() {
		List<String> main = new ArrayList<String>();
		// toArray on the synchronized list copies it under its lock, so background threads may
		// keep adding while this loop runs.
		for (String r : requests.toArray(new String[0])) {
			if (r.startsWith("main ")) {
				main.add(r);
			}
		}
		return main;
	}

	/** Runs the main looper until done holds, as background work finishes. */
	static void await(BooleanSupplier done) {
		// Each pass idles the main looper, which runs posted work such as onPostExecute, then
		// sleeps 20 ms so background threads can progress. The test fails after 30 seconds.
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
		// Idling runs whatever the click posted, such as starting an activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts the device at this place, as the GPS provider's last known location. */
	static void locate(double latitude, double longitude) {
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		// Enables GPS and gives it a last location, which is the provider GPSTracker reads first.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		lm.simulateLocation(here);
	}

	/** The rows a list shows, each as its text views' texts joined by "|". */
	static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Footer rows are left out by subtracting their count. A list without an adapter yields an
		// empty list.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				// Example: ids title, text and txtmiles give "Butch's Hardware|Moscow, ID|9
				// miles".
				sb.append(sb.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	private Backend() {
	}
}
