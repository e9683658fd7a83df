/*
 * Stores the signed-in user's id, name and email in a private preferences file, with a flag that
 * isLoggedIn reads. createLoginSession writes all four values together. logoutUser wipes the file,
 * so afterwards isLoggedIn is false and getUserDetails maps every key to null.
 */
package com.velrevia.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the signed-in user in private preferences. getUserDetails gives "id", "name" and
 * "email"; a missing value is null.
 */
public class SessionManager {
	private static final String PREF_NAME = "UserSession";
	private static final String IS_LOGIN = "IsLoggedIn";

	private final SharedPreferences pref;

	public SessionManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, so a SessionManager created right afterwards already sees the
	 * session, as AppTest.signIn relies on.
	 */
	public void createLoginSession(String id, String name, String email) {
		pref.edit().putBoolean(IS_LOGIN, true).putString("id", id).putString("name", name)
				.putString("email", email).commit();
	}

	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("id", pref.getString("id", null));
		user.put("name", pref.getString("name", null));
		user.put("email", pref.getString("email", null));
		return user;
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGIN, false);
	}

	/**
	 * clear removes every key in this preferences file, not only the four written here.
	 */
	public void logoutUser() {
		pref.edit().clear().commit();
	}
}
