package com.telriza.nstracker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import host.AppHost;
import host.StandInServer;
import host.Tracker;

@RunWith(RobolectricTestRunner.class)
public class TrackerUploadTest {

	@Test
	public void installThenTheTrackerCallsReachTheServerWithTheirFields() throws Exception {
		StandInServer.start();
		AppHost.prepareDevice();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// No install mark is written here, so this is a first run.
		NSTracker tracker = NSTrackManager.getInstance().getTracker(activity, "DUKR");
		tracker.setTestMode(true);
		tracker.setAge(27);
		tracker.setGenderFemale();
		tracker.setAdvertisingID("ad-1", false);
		// The install goes out first. The tracker calls queued after it wait for the mark it
		// writes.
		NSTrackManager.install(activity, "DUKR", tracker.udid, activity.getPackageName(), "");
		tracker.track("title");
		tracker.trackEvent("login");
		tracker.trackGoal("tutorial");
		tracker.trackPurchaseEvent("coin_100", 1.99, "USD");

		// First run: the tracker's own calls wait for the install mark (about 20 s), then send.
		for (int i = 0; i < 400 && Tracker.requests.size() < 5; i++) {
			Thread.sleep(100);
		}
		// The list is copied so the checks see one fixed set of requests.
		List<Tracker.Request> got = new ArrayList<Tracker.Request>(Tracker.requests);
		assertEquals(got.toString(), 5, got.size());
		assertEquals("/install", got.get(0).path);
		assertEquals("/track", got.get(1).path);
		assertEquals("title", got.get(1).fields.get("view"));
		assertEquals("/event", got.get(2).path);
		assertEquals("login", got.get(2).fields.get("action"));
		assertEquals("tutorial", got.get(3).fields.get("action"));
		assertEquals("1", got.get(3).fields.get("goal"));
		assertEquals("/purchase", got.get(4).path);
		assertEquals("coin_100", got.get(4).fields.get("product"));
		assertEquals("1.99", got.get(4).fields.get("price"));
		assertEquals("USD", got.get(4).fields.get("currency"));
		for (Tracker.Request r : got) {
			Map<String, String> f = r.fields;
			assertEquals(r.toString(), "DUKR", f.get("appid"));
			assertEquals(r.toString(), tracker.udid, f.get("udid"));
			assertNotEquals(r.toString(), "0", f.get("sid"));
			assertEquals(r.toString(), "com.valvivik.kr.dukr", f.get("pkg"));
			assertEquals(r.toString(), "wifi", f.get("net"));
			// setGenderFemale is sent as "2".
			assertEquals(r.toString(), "2", f.get("gen"));
			assertEquals(r.toString(), "27", f.get("age"));
			assertEquals(r.toString(), "Android", f.get("os"));
			assertTrue(r.toString(), f.containsKey("dm") && f.containsKey("mac") && f.containsKey("android_id"));
			// The advertising id is prefixed with its flag: false gives "0_".
			assertEquals(r.toString(), "0_ad-1", f.get("android_ad_id"));
			// setTestMode(true) is sent as "1".
			assertEquals(r.toString(), "1", f.get("tsmd"));
			assertEquals(r.toString(), 14, f.get("tm").length());
		}
		// This udid prefix is the one used when the id is generated on the device.
		assertTrue(tracker.udid.startsWith("m_"));
		// The last item leaves the queue once its answer is back, just after the server has it.
		for (int i = 0; i < 20 && !NSTrackManager.queue.isEmpty(); i++) {
			Thread.sleep(100);
		}
		// Each upload cleared its item, and the install mark is now written.
		assertTrue(NSTrackManager.queue.isEmpty());
		assertTrue(PrefsManager.readPref(activity, "IRT_").length() > 0);
	}

	@Test
	public void md5PadsEmptyTextAndHashesEveryByteOfKoreanText() {
		assertEquals("00000000000000000000000000000000", Utils.md5(""));
		// The text is hashed as multi-byte UTF-8, so the digest depends on every byte.
		assertEquals("d66f854978c45644619d262bca38ee47", Utils.md5("트래커"));
	}
}
