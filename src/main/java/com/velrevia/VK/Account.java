package com.velrevia.VK;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The VK sign-in kept between runs: the access token and the VK user id.
 */
public class Account {
	public String access_token;
	public long user_id;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("VkAccount", Context.MODE_PRIVATE);
	}

	public void save(Context context) {
		prefs(context).edit().putString("access_token", access_token).putLong("user_id", user_id).commit();
	}

	public void restore(Context context) {
		access_token = prefs(context).getString("access_token", null);
		user_id = prefs(context).getLong("user_id", 0);
	}
}
