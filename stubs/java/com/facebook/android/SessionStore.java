/*
 * Stand-in for the Facebook SDK sample's SessionStore: keeps the token, its expiry and the
 * user's name in SharedPreferences.
 */
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		return prefs(context).edit().putString("access_token", session.getAccessToken())
				.putLong("expires_in", session.getAccessExpires()).commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences p = prefs(context);
		session.setAccessToken(p.getString("access_token", null));
		session.setAccessExpires(p.getLong("expires_in", 0));
		return session.isSessionValid();
	}

	public static String getName(Context context) {
		return prefs(context).getString("name", "");
	}

	public static boolean saveName(String name, Context context) {
		return prefs(context).edit().putString("name", name).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}
}
