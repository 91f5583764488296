/*
 * Reads and writes string values in the private "NSPrefs" shared-preferences file, and swallows
 * any exception.
 */
package com.telriza.nstracker.android;

import android.content.Context;
import android.content.SharedPreferences;

final class PrefsManager {
	
	public static String readPref(Context ctxt, String name) {
		String value = null;
		try {
			SharedPreferences settings = ctxt.getSharedPreferences("NSPrefs", Context.MODE_PRIVATE);
			// A missing key yields an empty string, while an exception such as one from a null
			// context leaves null to be returned.
			value = settings.getString(name, "");
		} catch (Exception e) {
		}
        return value;
    }
	
	public static void writePref(Context ctxt, String name, String value) {
		try {
			SharedPreferences settings = ctxt.getSharedPreferences("NSPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(name, value);     
			// commit writes synchronously and its boolean result is ignored.
			editor.commit();
	    } catch (Exception e) {
		}  
    }

}
