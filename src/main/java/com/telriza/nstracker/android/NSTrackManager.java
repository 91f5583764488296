package com.telriza.nstracker.android;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NSTrackManager {

	final static ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<String>();
	final static Object queueLock = new Object();
	
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	static boolean isUploading = false;
	static boolean isLoggable = false;
	private static boolean isTestMode = false;
	
	private static NSTrackManager sInstance;
	
	private static long sessionExpirationTime = 60; // Default 60 seconds
	
	private static long sid = 0L;
	private static long lastActionTime;
	
    private static int mGender = 0;
    private static int mAge = 0;
	
	public static String mAdvertisingId = null;
	
	private static String userDeviceURI = null;
	
    /**
     * Static method to create instance of Singleton class.
     *
     * @return NSTrackManager instance
     */

    static public NSTrackManager getInstance() {
        if (sInstance == null) {
        	sInstance = new NSTrackManager();
        }
        return sInstance;
    }
    
    /**
     * Factory method to create NSTracker
     * @param context
     *            Android Context.
     * @param appId
     *            your app id.
     * @return NSTracker, or null if context or appId is null
     */

    public NSTracker getTracker(Context context, String appId) {
        
        if (context == null || appId == null) {
            return null;
        }
        
        return new NSTracker(context, appId);
    }
	
    /**
     * Update session ID
     */

    public static void updateSid() {
    	sid = (long)(System.currentTimeMillis()/1000D);
    }
    
	/**
	 * Sets the user age
	 * @param age
	 * 			age number
	 */

	public static void setAge(int age) {
		mAge = age;
	}

	/**
	 * Sets the user gender
	 * @param gender
	 * 			gender code (1 = male, 2 = female)
	 */

	public static void setGender(int gender) {
		mGender = gender;
	}

	/**
	 * Sets the user gender to male
	 */

	public static void setGenderMale() {
		mGender = 1;
	}
	
	/**
	 * Sets the user gender to female
	 */

	public static void setGenderFemale() {
		mGender = 2;
	}
	
	/**
	 * Sets the advertising id sent with each request
	 * @param advertisingId
	 * 			Android advertising id
	 */

	public static void setAdvertisingId(String advertisingId) {
		mAdvertisingId = advertisingId;
	}
	
	/**
	 * Sets the session expiration time in seconds
	 * @param sessionExpirationTime
	 * 			length of time to pass before session expires
	 */

	public static void setSessionExpirationTime(long sessionExpirationTime) {
		NSTrackManager.sessionExpirationTime = sessionExpirationTime;
	}

	/**
	 * Logs install statistics to server if connection available, 
	 * otherwise queues for the next time connection is available
	 * @param context
	 *            Android Context.
	 * @param appId
	 *            your app id.
	 * @param deviceId
	 *            device serial id.
	 * @param packageName
	 *            package name of application.
	 * @param referrer
	 *            referer tracking link.
	 */

	public static void install(Context context, String appId,
			String deviceId, String packageName, String referrer) {
		
        if (context == null || appId == null || deviceId == null|| referrer == null) {
            return;
        }
        
        packageName = Utils.urlEncode(packageName != null ? packageName : "");
        referrer = Utils.urlEncode(referrer);
        
		final String advertisingId = mAdvertisingId;

		boolean resetSession = updateSession();
		
		String reqstr = "/install?" +
				"tm=" + Utils.formatDate("yyyyMMddHHmmss") +
				"&appid=" + appId +
				"&udid=" + deviceId +
				"&sid=" + sid +
				"&pkg=" + packageName +
				"&referrer=" + referrer +
				"&net=" + Utils.urlEncode(Utils.getNetworkType(context)) +
				"&gen=" + mGender +
				"&age=" + mAge;
		
		if (resetSession || (userDeviceURI == null || userDeviceURI.length() <= 0)) {
			userDeviceURI = UserDevice.buildDeviceQuery(context);
		}
		
		reqstr += "&" + userDeviceURI;
		
		if (advertisingId != null && advertisingId.length() > 0) {
			reqstr += "&android_ad_id=" + Utils.urlEncode(advertisingId);
		}
		
		if (isTestMode) {
			reqstr += "&tsmd=1";
		}
		
        synchronized (NSTrackManager.queueLock) {
        	queue.offer(reqstr);
		}
		
		// Network Connection Available
		if (Utils.isNetworkAvailable(context)) {
			scheduleUpload();
		}
		
		if (isLoggable) {
			Log.v("NST", "Install: " + reqstr);
		}
		
	}
	
	/**
	 * Logs page track statistics to server if connection available, 
	 * otherwise queues for the next time connection is available
	 * @param activityRef
	 * 			  Activity reference.
	 * @param appId
	 *            your app id.
	 * @param deviceId
	 *            device serial id.
	 * @param pageUrl
	 *            optional page url tracking variable.
	 */

	public static void startView(WeakReference<Context> activityRef, String appId, String deviceId, String pageUrl) {
		
        if (activityRef == null || activityRef.get() == null || appId == null || deviceId == null) {
            return;
        }
        
        Context context = activityRef.get();

        String view = context.getClass().getName();
        String packageName = context.getApplicationContext().getPackageName();

        String referer = PrefsManager.readPref(context, "IR_");
        
        final String advertisingId = mAdvertisingId;

		boolean resetSession = updateSession();
		
		String reqstr = "/track?" +
        		"tm=" + Utils.formatDate("yyyyMMddHHmmss") +
        		"&appid=" + appId +
				"&udid=" + deviceId +
				"&sid=" + sid +
				"&flag=1" +
				"&view=" + (Utils.urlEncode(pageUrl != null ? pageUrl.trim() : view)) +
				"&pkg=" + Utils.urlEncode(packageName != null ? packageName : "") +
				"&referrer=" + Utils.urlEncode(referer != null ? referer : "") +
				"&net=" + Utils.urlEncode(Utils.getNetworkType(context)) +
				"&gen=" + mGender +
				"&age=" + mAge;

		if (resetSession || (userDeviceURI == null || userDeviceURI.length() <= 0)) {
			userDeviceURI = UserDevice.buildDeviceQuery(context);
		}
		
		reqstr += "&" + userDeviceURI;
        
		if (advertisingId != null && advertisingId.length() > 0) {
			reqstr += "&android_ad_id=" + Utils.urlEncode(advertisingId);
		}
		
		if (isTestMode) {
			reqstr += "&tsmd=1";
		}
        
        synchronized (NSTrackManager.queueLock) {
        	queue.offer(reqstr);
		}
		
		// Network Connection Available
		if (Utils.isNetworkAvailable(context)) {
			scheduleUpload();
		}
		
		if (isLoggable) {
			Log.v("NST", "Start View: " + reqstr);
		}
		
	}
	
	/**
	 * Logs event statistics to server if connection available, 
	 * otherwise queues for the next time connection is available
	 * @param activityRef
	 * 			Activity reference.
	 * @param appId
	 *            your app id.
	 * @param deviceId
	 *            device serial id.
	 * @param action
	 *            event action (click, download, etc.).
	 */

	public static void event(WeakReference<Context> activityRef, String appId, String deviceId, String action) {
		
        if (activityRef == null || activityRef.get() == null || appId == null || deviceId == null || action == null) {
            return;
        }
		
        Context context = activityRef.get();

        String packageName = context.getApplicationContext().getPackageName();

        String referer = PrefsManager.readPref(context, "IR_");

        action = Utils.urlEncode(action.trim());
        
        final String advertisingId = mAdvertisingId;

		boolean resetSession = updateSession();
		
		String reqstr = "/event?" +
        		"tm=" + Utils.formatDate("yyyyMMddHHmmss") +
        		"&appid=" + appId +
				"&udid=" + deviceId +
				"&sid=" + sid +
				"&action=" + action +
				"&pkg=" + Utils.urlEncode(packageName != null ? packageName : "") +
				"&referrer=" + Utils.urlEncode(referer != null ? referer : "") +
				"&net=" + Utils.urlEncode(Utils.getNetworkType(context)) +
				"&gen=" + mGender +
				"&age=" + mAge;

		if (resetSession || (userDeviceURI == null || userDeviceURI.length() <= 0)) {
			userDeviceURI = UserDevice.buildDeviceQuery(context);
		}
		
		reqstr += "&" + userDeviceURI;

		if (advertisingId != null && advertisingId.length() > 0) {
			reqstr += "&android_ad_id=" + Utils.urlEncode(advertisingId);
		}
		
		if (isTestMode) {
			reqstr += "&tsmd=1";
		}
		
        synchronized (NSTrackManager.queueLock) {
        	queue.offer(reqstr);
		}
		
		// Network Connection Available
		if (Utils.isNetworkAvailable(context)) {
			scheduleUpload();
		}
		
		if (isLoggable) {
			Log.v("NST", "Event: " + reqstr);
		}
		
	}  
	
	/**
	 * Logs event statistics to server if connection available, 
	 * otherwise queues for the next time connection is available
	 * @param activityRef
	 * 			Activity reference.
	 * @param appId
	 *            your app id.
	 * @param deviceId
	 *            device serial id.
	 * @param action
	 *            event action (click, download, etc.).
	 * @param goal
	 *            goal id associated with the event action.
	 */

	public static void goal(WeakReference<Context> activityRef, String appId, String deviceId, String action, int goal) {
		
        if (activityRef == null || activityRef.get() == null || appId == null || deviceId == null || action == null) {
            return;
        }
		
        Context context = activityRef.get();

        String referer = PrefsManager.readPref(context, "IR_");

        String packageName = context.getApplicationContext().getPackageName();

        action = Utils.urlEncode(action.trim());
        
        final String advertisingId = mAdvertisingId;

		boolean resetSession = updateSession();
		
		String reqstr = "/event?" +
        		"tm=" + Utils.formatDate("yyyyMMddHHmmss") +
        		"&appid=" + appId +
				"&udid=" + deviceId +
				"&sid=" + sid +
				"&action=" + action + 
				"&goal=" + goal +
				"&pkg=" + Utils.urlEncode(packageName != null ? packageName : "") +
				"&referrer=" + Utils.urlEncode(referer != null ? referer : "") +
				"&net=" + Utils.urlEncode(Utils.getNetworkType(context)) +
				"&gen=" + mGender +
				"&age=" + mAge;

		if (resetSession || (userDeviceURI == null || userDeviceURI.length() <= 0)) {
			userDeviceURI = UserDevice.buildDeviceQuery(context);
		}
		
		reqstr += "&" + userDeviceURI;

		if (advertisingId != null && advertisingId.length() > 0) {
			reqstr += "&android_ad_id=" + Utils.urlEncode(advertisingId);
		}
		
		if (isTestMode) {
			reqstr += "&tsmd=1";
		}
		
        synchronized (NSTrackManager.queueLock) {
        	queue.offer(reqstr);
		}
		
		// Network Connection Available
		if (Utils.isNetworkAvailable(context)) {
			scheduleUpload();
		}
		
		if (isLoggable) {
			Log.v("NST", "Goal Event: " + reqstr);
		}
		
	}
	
	/**
	 * Logs purchase event statistics to server if connection available, 
	 * otherwise queues for the next time connection is available
	 * @param activityRef
	 * 			Activity reference.
	 * @param appId
	 *            your app id.
	 * @param deviceId
	 *            device serial id.
	 * @param product
	 *            product id.
	 * @param price
	 *            price associated with product.
	 * @param currency
	 *            currency associated with price.
	 */
	
	public static void purchase(WeakReference<Context> activityRef, String appId, String deviceId, 
			String product, double price, String currency) {
		
        if (activityRef == null || activityRef.get() == null || appId == null || deviceId == null || product == null || currency == null) {
            return;
        }
		
        Context context = activityRef.get();

        String packageName = context.getApplicationContext().getPackageName();

        String referer = PrefsManager.readPref(context, "IR_");
        
        final String advertisingId = mAdvertisingId;

        product = Utils.urlEncode(product.trim());
        currency = Utils.urlEncode(currency.trim());

		boolean resetSession = updateSession();
		
		String reqstr = "/purchase?" +
        		"tm=" + Utils.formatDate("yyyyMMddHHmmss") +
        		"&appid=" + appId +
				"&udid=" + deviceId +
				"&sid=" + sid +
				"&product=" + product +
				"&price=" + price +
				"&currency=" + currency +
				"&pkg=" + Utils.urlEncode(packageName != null ? packageName : "") +
				"&referrer=" + Utils.urlEncode(referer != null ? referer : "") +
				"&net=" + Utils.urlEncode(Utils.getNetworkType(context)) +
				"&gen=" + mGender +
				"&age=" + mAge;
		
		if (resetSession || (userDeviceURI == null || userDeviceURI.length() <= 0)) {
			userDeviceURI = UserDevice.buildDeviceQuery(context);
		}
		
		reqstr += "&" + userDeviceURI;

		if (advertisingId != null && advertisingId.length() > 0) {
			reqstr += "&android_ad_id=" + Utils.urlEncode(advertisingId);
		}
		
		if (isTestMode) {
			reqstr += "&tsmd=1";
		}
		
        synchronized (NSTrackManager.queueLock) {
        	queue.offer(reqstr);
		}
		
		// Network Connection Available
		if (Utils.isNetworkAvailable(context)) {
			scheduleUpload();
		}
		
		if (isLoggable) {
			Log.v("NST", "Purchase Event: " + reqstr);
		}
		
	}  
	
	/**
	 * Sets debug logging
	 * @param loggable
	 * 			application debug mode
	 */

	public static void setLoggable(boolean loggable) {
		isLoggable = loggable;
	}
	
	/**
	 * Checks if debug logging is set
	 * @return 	true if debug mode is set to true
	 * 			false if debug mode is set to false
	 */

	public static boolean isLoggable() {
		return isLoggable;
	}
	
	/**
	 * Sets test mode - Note: use only for testing
	 * @param testMode
	 * 			true to mark requests as test requests
	 */

	public static void setTestMode(boolean testMode) {
		isTestMode = testMode;
	}

	/**
	 * Starts a new session if the last action is older than the expiration
	 * time or the clock went backwards.
	 * @return true if a new session was started
	 */
	private static boolean updateSession() {
		boolean updated = false;

		long currTime = (long)(System.currentTimeMillis()/1000D);
		
		// Get difference in session times
		long diffTime = (currTime - lastActionTime);
		
		if(diffTime > sessionExpirationTime) {
			sid = currTime;
			updated = true;
		} else {
			if (diffTime < 0) {
				sid = currTime;
				updated = true;
			}
		}
		
		lastActionTime = currTime;
		
		return updated;

	}
	
	private static void scheduleUpload() {
		if(!isUploading) {
			scheduler.schedule(new UploadTrackRunnable(), 0, TimeUnit.SECONDS);
		}
	}

}
