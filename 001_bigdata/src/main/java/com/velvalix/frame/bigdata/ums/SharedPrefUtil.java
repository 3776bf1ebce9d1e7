/*
 * Wraps one private SharedPreferences file in typed get and set overloads, chosen by the static
 * type of the value or default. Each set is written with apply, so a read right after sees the new
 * value in memory while the disk write may still be pending.
 */
package com.velvalix.frame.bigdata.ums;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, all in one SharedPreferences file.
 */
public class SharedPrefUtil {

	private static final String FILE_NAME = "ums_agent";

	private SharedPreferences sp;

	public SharedPrefUtil(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defaultValue) {
		return sp.getString(key, defaultValue);
	}

	/**
	 * Passing 5000 picks the int overload and 5000L this long one; reading a key stored with the
	 * other type throws ClassCastException.
	 */
	public long getValue(String key, long defaultValue) {
		return sp.getLong(key, defaultValue);
	}

	public int getValue(String key, int defaultValue) {
		return sp.getInt(key, defaultValue);
	}

	public Boolean getValue(String key, Boolean defaultValue) {
		return sp.getBoolean(key, defaultValue);
	}

	public void setValue(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void setValue(String key, long value) {
		sp.edit().putLong(key, value).apply();
	}

	public void setValue(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public void setValue(String key, Boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public void removeKey(String key) {
		sp.edit().remove(key).apply();
	}
}
