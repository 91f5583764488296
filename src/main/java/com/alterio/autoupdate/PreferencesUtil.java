/*
 * Reads and writes single values in one private SharedPreferences file obtained through
 * AutoUpdate's activity. Missing keys read as an empty string, 0, or true for booleans.
 */
package com.alterio.autoupdate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 *
 */
public class PreferencesUtil {
	private static final String CONFIG_NAME = "patch_config";

	static String get(String key) {
		return getSP().getString(key, "");
	}
	
	static void save(String key, String value) {
		SharedPreferences.Editor editor = getSP().edit();
		editor.putString(key, value);
		// commit writes to storage before returning and blocks the caller; its success result is
		// ignored.
		editor.commit();
	}
	
	public static long getLong(String key) {
		return getSP().getLong(key, 0);
	}

	public static void saveLong(String key, long value) {
		SharedPreferences.Editor editor = getSP().edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static boolean getBoolean(String key) {
		return getSP().getBoolean(key, true);
	}

	public static void saveBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getSP().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	private static SharedPreferences getSP() {
		return AutoUpdate.activity.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}
}
