/*
 * With a session stored and the ConnectivityManager shadow reporting no active network, each
 * screen in the map is built with the same keyword-search intent. Each must show an alert titled
 * "Network failure", then finish after OK and start its paired screen. ShadowAlertDialog.reset()
 * ends every pass, so the next getLatestAlertDialog() cannot return the previous screen's alert.
 */
package com.solneria.cougarsfirst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solneria.cougarsfirst.util.SessionManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {

	@Test
	public void screensSayNetworkFailureAndLeave() {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("1", "anna.berg@alumni.example", "1");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Intent search = new Intent().putExtra("type", "keywords").putExtra("Keyword", "x");
		// Map.of fixes no iteration order, so each pass must stand alone, whatever screen ran
		// before it.
		Map<Class<? extends Activity>, Class<? extends Activity>> leaves = Map.of(MemberSearchActivity.class, MemberListActivity.class,
				BusinessSearchActivity.class, BizDirectoryActivity.class, TourSearchActivity.class, ThingsToSeeActivity.class,
				AnnouncementActivity.class, MainMenuActivity.class, EditProfileActivity.class, HomeActivity.class);
		for (Map.Entry<Class<? extends Activity>, Class<? extends Activity>> e : leaves.entrySet()) {
			Activity a = Robolectric.buildActivity(e.getKey(), search).setup().get();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Network failure", shadowOf(alert).getTitle().toString());
			Backend.ok(alert);
			assertTrue(a.isFinishing());
			assertEquals(e.getValue().getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			ShadowAlertDialog.reset();
		}
	}
}
