/*
 * Stores and reads string settings in the private shared-preferences file "patch_config" of
 * AutoUpdate.activity; get returns an empty string for missing keys, and save writes synchronously
 * through commit.
 */
package com.alterio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterio.autoupdate.AutoUpdate;

public class PreferencesUtil {
	
	private final static String CONFIG_NAME = "patch_config";

	public static String get(String key){
		return getSP().getString(key, "");
	}
	
	private static SharedPreferences getSP() {
		return AutoUpdate.activity.getSharedPreferences(
				CONFIG_NAME, Context.MODE_PRIVATE);
	}
	
	public static void save(String key,String value){
		SharedPreferences.Editor editor = getSP().edit();
		editor.putString(key, value);
		editor.commit();
	}
}
