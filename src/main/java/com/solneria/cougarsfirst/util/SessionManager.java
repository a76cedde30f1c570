/*
 * Stores the logged-in member in the "CougarsFirstSession" preferences file. Logged-in state is
 * whether the "name" key holds a value. createLoginSession writes all three keys in one edit, and
 * getUserDetails reads them back. checkLogin and logoutUser send the user to LoginActivity when
 * the session is missing or has just been cleared.
 */
package com.solneria.cougarsfirst.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solneria.cougarsfirst.LoginActivity;

import java.util.HashMap;

/**
 * Keeps the logged-in member in SharedPreferences: "name" holds the user's id, beside "email"
 * and "App_ID".
 */
public class SessionManager {

	private static final String PREF_NAME = "CougarsFirstSession";
	public static final String KEY_NAME = "name";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_APP_ID = "App_ID";

	private final Context context;
	private final SharedPreferences pref;

	public SessionManager(Context context) {
		this.context = context;
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void createLoginSession(String uid, String email, String appId) {
		// commit writes synchronously, so a screen opened right after login already sees the
		// session.
		pref.edit().putString(KEY_NAME, uid).putString(KEY_EMAIL, email)
				.putString(KEY_APP_ID, appId).commit();
	}

	/**
	 * Opens the login screen when nobody is logged in. The caller goes on either way.
	 */
	public void checkLogin() {
		// Only the user id decides; e-mail and App_ID are not checked.
		if (pref.getString(KEY_NAME, null) == null) {
			openLogin();
		}
	}

	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		// The map always holds all three keys, with null values for any that were never stored.
		user.put(KEY_NAME, pref.getString(KEY_NAME, null));
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		user.put(KEY_APP_ID, pref.getString(KEY_APP_ID, null));
		return user;
	}

	public void logoutUser() {
		// clear removes every key in this preferences file, not only the three written by
		// createLoginSession.
		pref.edit().clear().commit();
		openLogin();
	}

	// Callers hand in the application context, so the screen needs a task of its own.
	private void openLogin() {
		Intent i = new Intent(context, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
