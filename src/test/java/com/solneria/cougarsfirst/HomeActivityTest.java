/*
 * Checks the app's entry path under Robolectric. The package's launch intent must resolve to
 * HomeActivity, and clicking its button1 must start MainMenuActivity. A menu built from that
 * recorded intent, with no session stored, labels its login button "LogIn".
 */
package com.solneria.cougarsfirst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void launcherOpensHomeAndAppOpensMainMenu() throws Exception {
		// The intent comes from the package manager rather than being built by hand, so the first
		// assertion depends on the manifest's launcher entry.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solneria.cougarsfirst");
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		((Button) home.findViewById(R.id.button1)).performClick();
		// No activity is really launched; the shadow only records the intent, so the menu is built
		// from it next.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
		assertEquals("LogIn", ((Button) menu.findViewById(R.id.btnLogin)).getText().toString());
	}
}
