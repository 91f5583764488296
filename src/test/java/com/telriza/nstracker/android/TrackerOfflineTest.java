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
public class TrackerOfflineTest {

	@Test
	public void withoutNetworkNothingIsSentAndTheQueueWaitsForTheNetwork() throws Exception {
		StandInServer.start();
		AppHost.prepareDevice();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Installed earlier: the install mark is stored, so calls go out without the first wait.
		PrefsManager.writePref(activity, "IRT_", "1700000000");
		NSTracker tracker = NSTrackManager.getInstance().getTracker(activity, "DUKR");

		AppHost.setNetwork(false);
		tracker.trackEvent("offline");
		// Waits up to 2 s for the event to be queued, then 1.5 s more to show that nothing is sent
		// while offline.
		for (int i = 0; i < 20 && NSTrackManager.queue.isEmpty(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1500);
		assertEquals(1, NSTrackManager.queue.size());
		assertTrue(Tracker.requests.toString(), Tracker.requests.isEmpty());

		// Once the network is back, the next event also releases the queued one, and they go out
		// in order.
		AppHost.setNetwork(true);
		tracker.trackEvent("online");
		for (int i = 0; i < 100 && Tracker.requests.size() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(Tracker.requests.toString(), 2, Tracker.requests.size());
		assertEquals("offline", Tracker.requests.get(0).fields.get("action"));
		// The network field is taken when the event is recorded. The offline event keeps
		// "unknown".
		assertEquals("unknown", Tracker.requests.get(0).fields.get("net"));
		assertEquals("online", Tracker.requests.get(1).fields.get("action"));
		// The last item leaves the queue once its answer is back, just after the server has it.
		for (int i = 0; i < 20 && !NSTrackManager.queue.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(NSTrackManager.queue.isEmpty());
	}
}
