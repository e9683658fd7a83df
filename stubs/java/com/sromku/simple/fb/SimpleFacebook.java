package com.sromku.simple.fb;

import android.app.Activity;

import com.facebook.Session;

/**
 * Stand-in for the simple-facebook helper: one instance over the Facebook stand-in's active
 * session.
 */
public class SimpleFacebook {
	private static final SimpleFacebook INSTANCE = new SimpleFacebook();

	public static SimpleFacebook getInstance(Activity activity) {
		return INSTANCE;
	}

	public Session getSession() {
		return Session.getActiveSession();
	}
}
