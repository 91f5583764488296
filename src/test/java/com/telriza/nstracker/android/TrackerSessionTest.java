package com.telriza.nstracker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import host.AppHost;
import host.StandInServer;
import host.Tracker;

@RunWith(RobolectricTestRunner.class)
public class TrackerSessionTest {

	@Test
	public void aNewSessionIdStartsAfterTheExpirationTime() throws Exception {
		StandInServer.start();
		AppHost.prepareDevice();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PrefsManager.writePref(activity, "IRT_", "1700000000");
		NSTracker tracker = NSTrackManager.getInstance().getTracker(activity, "DUKR");
		// Events more than 2000 ms apart start a new session.
		tracker.setSessionExpirationTime(2000);

		tracker.trackEvent("first");
		tracker.trackEvent("second");
		awaitRequests(2);
		// 3200 ms is past the 2000 ms expiration.
		Thread.sleep(3200);
		tracker.trackEvent("third");
		awaitRequests(3);

		String first = Tracker.requests.get(0).fields.get("sid");
		assertEquals(first, Tracker.requests.get(1).fields.get("sid"));
		String third = Tracker.requests.get(2).fields.get("sid");
		// The sid is read as a count of seconds: 3.2 s later it must have grown by at least 3.
		assertTrue(first + " then " + third, Long.parseLong(third) >= Long.parseLong(first) + 3);
	}

	private static void awaitRequests(int count) throws InterruptedException {
		for (int i = 0; i < 100 && Tracker.requests.size() < count; i++) {
			Thread.sleep(100);
		}
		assertEquals(Tracker.requests.toString(), count, Tracker.requests.size());
	}
}
