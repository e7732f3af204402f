package com.rallalia.magnet.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over the app's preferences: the chosen environment (Constants.PREF_ENV) and the base
 * URL stored under each environment's name.
 */
public class SharedPreferenceManager {

	private static final String PREF_NAME = "magnet";
	private static SharedPreferenceManager instance = null;
	private SharedPreferences pref;

	private SharedPreferenceManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null until Initialize has been called.
	 */
	public static SharedPreferenceManager getInstance() {
		return instance;
	}

	public static void Initialize(Context c) {
		instance = new SharedPreferenceManager(c);
	}

	public int getIntegerValue(String key, int defaultValue) {
		return pref.getInt(key, defaultValue);
	}

	public String getStringValue(String key, String defaultValue) {
		return pref.getString(key, defaultValue);
	}

	public void setIntegerValue(String key, int value) {
		pref.edit().putInt(key, value).commit();
	}

	public void setStringValue(String key, String value) {
		pref.edit().putString(key, value).commit();
	}

	/**
	 * Clears the app's stored data and the user's session, so the next screen asks for
	 * credentials again.
	 */
	public static void ClearAllData(Context context) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		User.getInstance().ClearUser();
	}
}
