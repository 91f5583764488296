package com.telriza.nstracker.android.example;

import android.app.Activity;

import com.telriza.nstracker.android.NSTrackManager;
import com.telriza.nstracker.android.NSTracker;
import com.telriza.nstracker.android.UserDevice;
import com.unity3d.player.UnityPlayer;

/**
 * Makes the tracker's public calls as an app would, on the game's activity. The tracker is kept
 * in a field: its queued sends hold it only weakly.
 */
public class TrackerExample {
	static NSTracker tracker;

	public static void run() {
		Activity activity = UnityPlayer.currentActivity;
		tracker = NSTrackManager.getInstance().getTracker(activity, "DUKR");
		// The settings are made before install and the track calls, so every call after them runs
		// with them in place.
		tracker.setLoggable(true);
		tracker.setTestMode(true);
		tracker.setAge(27);
		tracker.setGenderFemale();
		tracker.setAdvertisingID("38400000-8cf0-11bd-b23e-10b96e40000d", false);
		NSTrackManager.install(activity, "DUKR", UserDevice.getUdid(activity), activity.getPackageName(), "");
		tracker.track("title");
		tracker.trackEvent("login");
		tracker.trackGoal("tutorial_done");
		// The amount 1.99 is in the currency named by the ISO 4217 code "USD".
		tracker.trackPurchaseEvent("coin_100", 1.99, "USD");
	}
}
