package com.elnonia.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the application's default shared preferences.
 */
public abstract class SharedPreferenceHelper {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the key was never set.
	 */
	public static String getPreference(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static void setPreference(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}
}
