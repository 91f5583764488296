package com.telriza.nstracker.android;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Every tracking call is run later on a shared scheduler thread. Until an install time is stored,
 * each call is delayed one second and re-queued. It re-checks the install marker up to 20 times
 * per event kind, then sends anyway and stores the install time itself.
 */
public class NSTracker {

	WeakReference<Context> ctxtRef = null;
	String appId = null;
	String udid = null;

	boolean isInstalled = false;
	/**
	 * One counter per event kind: 0 default, 1 event, 2 purchase, 3 goal, 4 conversion. Only
	 * failed install checks increment it.
	 */
	int[] installCheck = new int[5];

	public NSTracker(Context ctxt, String appId) {
		this.ctxtRef = new WeakReference<Context>(ctxt);
		this.appId = appId;
		this.udid = UserDevice.getUdid(ctxt);
		this.isInstalled = false;
		for (int i = 0; i < 5; i ++)
			this.installCheck[i] = 0;

		String stored = null;

		// A non-empty "IRT_" value means an install time was stored earlier, so sends need no
		// first delay.
		stored = PrefsManager.readPref(ctxt, "IRT_");
		if (stored != null && stored.length() > 0) {
			this.isInstalled = true;
		}

		// Stored gender and age are decimal strings written by setGenderMale ("1"),
		// setGenderFemale ("2") and setAge. This lets a new tracker restore them.
		stored = PrefsManager.readPref(ctxt, "Gender");
		if (stored != null && stored.length() > 0) {
			NSTrackManager.getInstance().setGender(Integer.parseInt(stored));
		}

		stored = PrefsManager.readPref(ctxt, "Age");
		if (stored != null && stored.length() > 0) {
			NSTrackManager.getInstance().setAge(Integer.parseInt(stored));
		}

		stored = PrefsManager.readPref(ctxt, "GLAdvertisingID");
		if (stored != null && stored.length() > 0) {
			NSTrackManager.getInstance().setAdvertisingId(stored);
		}
	}

	/**
	 * A single thread is shared by all trackers, so queued sends run one at a time.
	 */
	private static final ScheduledExecutorService scheduler =  Executors.newScheduledThreadPool(1);

	/**
	 * Check if tracker is configured properly.
	 */
	private boolean isConfigured() {
		if (ctxtRef == null || appId == null)
			return false;

		if (udid == null) {
			// The udid is retried here because the constructor may have run before a device id
			// could be read.
			udid = UserDevice.getUdid(ctxtRef.get());
		}
		if (udid == null)
			return false;
		return true;
	}

	/**
	 * Check install status.
	 * @param tracker Tracker object.
	 * @param kind Event kind, the index of its check counter.
	 * @return Return install status.
	 */
	private boolean checkInstalled(NSTracker tracker, int kind) {
		// The marker is read from preferences each time because another tracker may have written
		// it since this one was built.
		String installedTime = PrefsManager.readPref(tracker.ctxtRef.get(), "IRT_");
		if (installedTime != null && installedTime.length() > 0)
			return true;
		if (kind >= 0 && kind < 5) {
			tracker.installCheck[kind] ++;
		}
		return false;
	}

	/**
	 * Store the install time in seconds.
	 * @param tracker Tracker object.
	 */
	private void markInstalled(NSTracker tracker) {
		// Whole seconds since the epoch, truncated; 1700000123456 ms is stored as "1700000123".
		long time = (long) (System.currentTimeMillis() / 1000.0);
		PrefsManager.writePref(tracker.ctxtRef.get(), "IRT_", String.valueOf(time));
	}

	/**
	 * Initiate session.
	 */
	public void initSession() {
		NSTrackManager.getInstance().updateSid();
	}

	/**
	 * Set Google Advertising ID info.
	 * @param adId Google advertising ID.
	 * @param ifLAT LAT status.
	 */
	public void setAdvertisingID(String adId, boolean ifLAT) {
		if (adId == null || adId.length() <= 0)
			return;

		// Stored value is the LAT flag, an underscore, then the id. For example, adId "abc" with
		// ifLAT true gives "1_abc".
		String adInfo = (!ifLAT ? "0" : "1");
		adInfo += "_";
		adInfo += adId;

		NSTrackManager.getInstance().setAdvertisingId(adInfo);

		if (ctxtRef != null) {
			Context ctxt = ctxtRef.get();
			if (ctxt != null)
				PrefsManager.writePref(ctxt, "GLAdvertisingID", adInfo);
		}
	}

	/**
	 * Set user's age.
	 * @param age Age value.
	 */
	public void setAge(int age) {
		NSTrackManager.getInstance().setAge(age);
		
		if (ctxtRef != null) {
			Context ctxt = ctxtRef.get();
			if (ctxt != null)
				PrefsManager.writePref(ctxt, "Age", String.valueOf(age));
		}
	}

	/**
	 * Set user as a female.
	 */
	public void setGenderFemale() {
		NSTrackManager.getInstance().setGenderFemale();
		
		if (ctxtRef != null) {
			Context ctxt = ctxtRef.get();
			if (ctxt != null)
				PrefsManager.writePref(ctxt, "Gender", "2");
		}
	}

	/**
	 * Set user as a male.
	 */
	public void setGenderMale() {
		NSTrackManager.getInstance().setGenderMale();
		
		if (ctxtRef != null) {
			Context ctxt = ctxtRef.get();
			if (ctxt != null)
				PrefsManager.writePref(ctxt, "Gender", "1");
		}
	}

	/**
	 * Set loggable value which indicates if diagnostic messages are sent to log.
	 * @param loggable Boolean flag.
	 */
	public void setLoggable(boolean loggable) {
		NSTrackManager.getInstance().setLoggable(loggable);
	}

	/**
	 * Set timeout value to close current session.
	 * @param millis Timeout value.
	 */
	public void setSessionExpirationTime(long millis) {
		NSTrackManager.getInstance().setSessionExpirationTime(millis / 1000);
	}

	/**
	 * Set test mode.
	 * @param testMode Boolean flag.
	 */
	public void setTestMode(boolean testMode) {
		NSTrackManager.getInstance().setTestMode(testMode);
	}

	/**
	 * Track a default event to server.
	 */
	public void track() {
		if (!isConfigured()) {
			if (NSTrackManager.getInstance().isLoggable())
				Log.e("NST", "track start failed.");
			return;
		}

		// No delay once installed; otherwise one second, so the install check in the runnable can
		// be retried.
		scheduler.schedule(new HandleTrackRunnable(this, null, 0), (isInstalled) ? 0 : 1, TimeUnit.SECONDS);
	}

	/**
	 * Track a named event to server.
	 * @param name Name of event.
	 */
	public void track(String name) {
		if (!isConfigured()) {
			if (NSTrackManager.getInstance().isLoggable())
				Log.e("NST", "track start failed.");
			return;
		}

		// An empty name is sent the same as no name.
		if (name == null || name.length() <= 0)
			name = null;

		scheduler.schedule(new HandleTrackRunnable(this, name, 0), (isInstalled) ? 0 : 1, TimeUnit.SECONDS);
	}

	/**
	 * Track an conversion event to server.
	 * @param converter Converter name of event.
	 */
	public void trackConversion(String converter) {
		if (!isConfigured()) {
			if (NSTrackManager.getInstance().isLoggable())
				Log.e("NST", "track conversion failed.");
			return;
		}

		// Conversions use kind 4 and are sent as goals of type 2; plain goals (kind 3) use type 1.
		scheduler.schedule(new HandleTrackRunnable(this, converter, 4), (isInstalled) ? 0 : 1, TimeUnit.SECONDS);
	}

	/**
	 * Track an custom event to server.
	 * @param name Name of event.
	 */
	public void trackEvent(String name) {
		if (!isConfigured()) {
			if (NSTrackManager.getInstance().isLoggable())
				Log.e("NST", "track event failed.");
			return;
		}

		scheduler.schedule(new HandleTrackRunnable(this, name, 1), (isInstalled) ? 0 : 1, TimeUnit.SECONDS);
	}

	/**
	 * Track a goal event to server.
	 * @param name Name of goal.
	 */
	public void trackGoal(String name) {
		if (!isConfigured()) {
			if (NSTrackManager.getInstance().isLoggable())
				Log.e("NST", "track goal failed.");
			return;
		}

		scheduler.schedule(new HandleTrackRunnable(this, name, 3), (isInstalled) ? 0 : 1, TimeUnit.SECONDS);
	}

	/**
	 * Track a purchase event.
	 * @param product Product ID or SKU.
	 * @param price Price of product.
	 * @param currency Currency of the price. e.g. USD, GBP, EUR...
	 */
	public void trackPurchaseEvent(String product, double price, String currency) {
		if (!isConfigured()) {
			if (NSTrackManager.getInstance().isLoggable())
				Log.e("NST", "track purchase event failed.");
			return;
		}

		scheduler.schedule(new HandleTrackPurchaseRunnable(this, product, price, currency), (isInstalled) ? 0 : 1, TimeUnit.SECONDS);
	}


	static class HandleTrackRunnable implements Runnable {
		private WeakReference<NSTracker> ref = null;
        private String name = null;
        private int kind = -1;

		public HandleTrackRunnable(NSTracker client, String name, int kind) {
			this.ref = new WeakReference<NSTracker>(client);
			this.name = name;
			this.kind = kind;
		}

		@Override
		public void run() {
			NSTracker nst = ref.get();
			// The tracker may have been collected while queued; in that case the send is dropped.
			if (nst == null || this.kind < 0 || this.kind >= 5)
				return;

			// While not installed and under 20 failed checks for this kind, the public method is
			// called again, which queues another attempt. At one second each, that waits about 20
			// seconds before sending.
			if (!nst.isInstalled && nst.installCheck[this.kind] < 20) {
				nst.isInstalled = nst.checkInstalled(nst, this.kind);
				switch (this.kind) {
				case 0:
					nst.track(this.name);
					break;
				case 1:
					nst.trackEvent(this.name);
					break;
				// Kind 2 is purchases, which go through HandleTrackPurchaseRunnable instead.
				case 2:
					break;
				case 3:
					nst.trackGoal(this.name);
					break;
				case 4:
					nst.trackConversion(this.name);
					break;
				}
			} else {
				switch (this.kind) {
				case 0:
					NSTrackManager.getInstance().startView(nst.ctxtRef, nst.appId, nst.udid, this.name);
					break;
				case 1:
					NSTrackManager.getInstance().event(nst.ctxtRef, nst.appId, nst.udid, this.name);
					break;
				case 2:
					break;
				case 3:
					NSTrackManager.getInstance().goal(nst.ctxtRef, nst.appId, nst.udid, this.name, 1);
					break;
				case 4:
					NSTrackManager.getInstance().goal(nst.ctxtRef, nst.appId, nst.udid, this.name, 2);
					break;
				}
				// After the first send, the install time is stored so later calls go out with no
				// delay.
				if (!nst.isInstalled) {
					nst.markInstalled(nst);
					nst.isInstalled = true;
				}
			}
		}
	}

	static class HandleTrackPurchaseRunnable implements Runnable {
		private WeakReference<NSTracker> ref = null;
        private String name = null, currency = null;
        private double price = 0;

		public HandleTrackPurchaseRunnable(NSTracker client, String name, double price, String currency) {
			this.ref = new WeakReference<NSTracker>(client);
			this.name = name;
			this.currency = currency;
			this.price = price;
		}

		@Override
		public void run() {
			NSTracker nst = ref.get();
			if (nst == null)
				return;

			// Purchases use counter slot 2 for their install-check retries.
			if (!nst.isInstalled && nst.installCheck[2] < 20) {
				nst.isInstalled = nst.checkInstalled(nst, 2);
				nst.trackPurchaseEvent(this.name, this.price, this.currency);
			} else {
				NSTrackManager.getInstance().purchase(nst.ctxtRef, nst.appId, nst.udid, this.name, this.price, this.currency);
				if (!nst.isInstalled) {
					nst.markInstalled(nst);
					nst.isInstalled = true;
				}
			}
		}
	}
}
