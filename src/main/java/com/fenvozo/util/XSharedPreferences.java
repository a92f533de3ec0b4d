/*
 * Reads and writes strings and ints in one private preferences file, and a missing key reads as an
 * empty string or 0. Each call that gets a Context stores that context's application context in
 * the shared static field.
 */
package com.fenvozo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file. cleanData has no Context of its own and uses the one kept from earlier calls.
 */
public class XSharedPreferences {
	private static final String NAME = "fenvozo";
	private static Context appContext;

	private static SharedPreferences prefs(Context context) {
		appContext = context.getApplicationContext();
		return appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getStringData(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void saveStringData(Context context, String key, String value) {
		// commit writes synchronously, so a read right after it sees the new value.
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getIntData(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void saveIntData(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void cleanData(String key) {
		prefs(appContext).edit().remove(key).commit();
	}
}
