// Stand-in for the Facebook Android SDK 3.x app events logger (the SDK is not here): activating
// and deactivating do nothing. Left out: every other member and the events upload.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
