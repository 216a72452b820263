/*
 * Wraps one private preferences file for typed reads and writes. Getters return the given default
 * when the key is missing, and each setter commits its single change at once.
 */
package com.quateren.meiyun.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置存储。Every instance reads and writes the same named preferences file, whichever context
 * made it.
 */
public class SharedPreferencesUtil {

	public static final String PREFS_NAME = "smartmami";
	private final SharedPreferences prefs;

	public SharedPreferencesUtil(Context context) {
		// The application context keeps this object from holding an activity alive.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	/**
	 * Reading a key that was stored with another type throws ClassCastException.
	 */
	public int getValue(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public boolean getValue(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setValue(String key, String value) {
		// commit writes synchronously and blocks the calling thread. Each setter opens its own
		// edit, so several values are never saved together as one change.
		prefs.edit().putString(key, value).commit();
	}

	public void setValue(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
