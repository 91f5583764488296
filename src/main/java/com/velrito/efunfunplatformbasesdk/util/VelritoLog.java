package com.velrito.efunfunplatformbasesdk.util;

import android.util.Log;

/**
 * Writes to the Android log only while in development mode.
 */
public class VelritoLog {

	/**
	 * Off by default, so nothing is logged until setInDevelope(true) is called.
	 */
	private static boolean inDevelope = false;

	public static void setInDevelope(boolean inDevelope) {
		VelritoLog.inDevelope = inDevelope;
	}

	public static void e(String tag, String msg) {
		if (inDevelope)
			Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (inDevelope)
			Log.i(tag, msg);
	}
}
