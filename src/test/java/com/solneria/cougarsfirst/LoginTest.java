/*
 * Drives login, logout and join through the real activities, with Backend.start() run before each
 * test. The logIn and join helpers fill the form fields and click submit. When a progress dialog
 * was created, they wait until it is no longer showing before returning. Results are read back
 * through SessionManager and the "Conguars" preferences, so each test sees exactly what the
 * screens stored. The helpers are package-static, and ProfileTest and MemberDirectoryTest reuse
 * them.
 */
package com.solneria.cougarsfirst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.solneria.cougarsfirst.util.SessionManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/**
	 * A fresh SessionManager is built each call, so the map reflects the latest stored session;
	 * the logged-out checks expect null under "name".
	 */
	static Map<String, String> session() {
		return new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
	}

	/**
	 * Returns "" when the screens never wrote the flag, which keeps it apart from the "YES" and
	 * "NO" values asserted below.
	 */
	static String registered() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Conguars", Context.MODE_PRIVATE).getString("Registered", "");
	}

	/**
	 * The intent may be an empty Intent when the calling screen does not matter. editText1 takes
	 * the email, editText2 the password, and button1 submits.
	 */
	static LoginActivity logIn(Intent intent, String email, String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.editText1)).setText(email);
		((EditText) login.findViewById(R.id.editText2)).setText(password);
		login.findViewById(R.id.button1).performClick();
		// pDialog stays null when the form is rejected before a request starts, as the empty-field
		// cases do; waiting on it then would throw a NullPointerException.
		if (login.pDialog != null) {
			Backend.await(() -> !login.pDialog.isShowing());
		}
		return login;
	}

	@Test
	public void logInFromHomeStoresSessionAndOpensMainMenu() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.button2).performClick();
		// The intent Home recorded for button2 is passed on, so LoginActivity starts with the same
		// extras it gets in the app.
		LoginActivity login = logIn(shadowOf(home).getNextStartedActivity(), "anna.berg@alumni.example", "cougs123");
		assertTrue(login.isFinishing());
		// The session keeps the member's id under "name", matching the UserId extra checked below,
		// not a display name.
		assertEquals("1", session().get("name"));
		assertEquals("anna.berg@alumni.example", session().get("email"));
		assertEquals("1", session().get("App_ID"));
		assertEquals("YES", registered());
		assertTrue(Backend.requests.contains("background https://groups-portal.example/NEWAPI/UserLoginAPI.asmx"));
		// Building Home from the intent login started checks two things: a logged-in Home labels
		// button2 "Log-Out", and it moves straight on to MainMenuActivity.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("UserId"));
		Activity home2 = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertEquals("Log-Out", ((Button) home2.findViewById(R.id.button2)).getText().toString());
		assertEquals(MainMenuActivity.class.getName(), shadowOf(home2).getNextStartedActivity().getComponent().getClassName());
		// The menu is built without an intent, so its "Log-Out" label can come only from the
		// stored session.
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		assertEquals("Log-Out", ((Button) menu.findViewById(R.id.btnLogin)).getText().toString());
	}

	@Test
	public void wrongPasswordOrEmptyFieldKeepsNoSession() {
		// Three cases run in sequence. A wrong password is answered with a toast, and the two
		// empty fields are reported as field errors; no session is written in any case.
		LoginActivity login = logIn(new Intent(), "anna.berg@alumni.example", "wrong");
		assertEquals("Invalid E-mail or Password!!", ShadowToast.getTextOfLatestToast());
		assertNull(session().get("name"));
		login = logIn(new Intent(), "", "cougs123");
		assertEquals("E-mail is Required!", ((EditText) login.findViewById(R.id.editText1)).getError().toString());
		login = logIn(new Intent(), "anna.berg@alumni.example", "");
		assertEquals("Password is Required!", ((EditText) login.findViewById(R.id.editText2)).getError().toString());
		assertNull(session().get("name"));
	}

	@Test
	public void mainMenuLogInAndLogOut() {
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.btnLogin).performClick();
		logIn(shadowOf(menu).getNextStartedActivity(), "brian.cole@alumni.example", "crimson05");
		// A new menu instance is built after logIn, so its label reflects the session just stored.
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Button btn = menu.findViewById(R.id.btnLogin);
		assertEquals("Log-Out", btn.getText().toString());
		// One click logs out, sets Registered to "NO" and flips the same button to "LogIn" in
		// place. Recorded intents are then cleared, so the next read sees only the intent from the
		// second click.
		btn.performClick();
		assertEquals("NO", registered());
		assertEquals("LogIn", btn.getText().toString());
		shadowOf(menu).clearNextStartedActivities();
		btn.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeAndEditProfileLogOut() {
		// The session is seeded directly, skipping the login screen, so Home starts logged in.
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("2", "brian.cole@alumni.example", "1");
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Button btn = home.findViewById(R.id.button2);
		assertEquals("Log-Out", btn.getText().toString());
		btn.performClick();
		assertNull(session().get("name"));
		// Home's logged-out caption differs from the menu's and ends with a space; the comparison
		// is exact.
		assertEquals("LOG-IN ", btn.getText().toString());

		// ProfileTest.open seeds a session for member "2". The application's recorded intents are
		// cleared and then read back, so only the intent caused by the profile's logout click is
		// checked.
		Activity profile = ProfileTest.open("2");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		profile.findViewById(R.id.button2).performClick();
		assertNull(session().get("name"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * values needs at least six entries, which fill editText1 to editText6 in the order the
	 * callers use: first name, last name, year, zip, email, password. Fewer entries throw an
	 * ArrayIndexOutOfBoundsException.
	 */
	static JoinActivity join(String... values) {
		final JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
		int[] ids = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6 };
		for (int i = 0; i < ids.length; i++) {
			((EditText) join.findViewById(ids[i])).setText(values[i]);
		}
		join.findViewById(R.id.button1).performClick();
		if (join.pDialog != null) {
			Backend.await(() -> !join.pDialog.isShowing());
		}
		return join;
	}

	@Test
	public void joinStoresMemberWhoCanThenLogIn() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.button3).performClick();
		assertEquals(JoinActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// A successful join sends a background request and opens LoginActivity. Logging in
		// afterwards with the same credentials proves the member was stored.
		JoinActivity join = join("Kate", "Lund", "2024", "99163", "kate.lund@alumni.example", "secret24");
		assertTrue(Backend.requests.contains("background https://groups-portal.example/NEWAPI/UsersAPI.asmx"));
		assertEquals(LoginActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
		logIn(new Intent(), "kate.lund@alumni.example", "secret24");
		assertEquals("kate.lund@alumni.example", session().get("email"));
	}

	@Test
	public void joinRejectsTakenEmailAndEmptyField() {
		// A taken email is reported on editText5. The empty last name is caught before any request
		// starts, which is why pDialog is still null after the second join.
		JoinActivity join = join("Anna", "Berg", "1998", "99163", "anna.berg@alumni.example", "x");
		assertEquals("E-mail is already registered!", ((EditText) join.findViewById(R.id.editText5)).getError().toString());
		join = join("Anna", "", "1998", "99163", "new@alumni.example", "x");
		assertEquals("Last name is Required!", ((EditText) join.findViewById(R.id.editText2)).getError().toString());
		assertNull(join.pDialog);
	}
}
