/*
 * Produces a hashed device identifier and a URL query string describing the device, both built
 * from system services and Build fields. getUdid hashes the telephony device ID, or the Wi-Fi MAC
 * address when that ID is null, through Utils.md5 and prefixes "i_" or "m_". buildDeviceQuery
 * appends fixed key=value pairs, each value passed through Utils.urlEncode, so a null or empty
 * value leaves its key with nothing after "=". The private helpers supply the Android ID, app
 * version and MAC address, turning failures into empty strings or a default.
 */
package com.telriza.nstracker.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;

public class UserDevice {

public static String getUdid(Context ctxt) {
	if (ctxt == null)
		return "";

	TelephonyManager telephonyManager = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
	String udid = telephonyManager.getDeviceId();

	boolean emulator = false;
	if (udid == null) {
		// A null device ID is treated as the emulator case. An empty MAC still yields 32 zero
		// characters, because Utils.md5 pads its empty result to 32.
		emulator = true;
		udid = getMacAddress(ctxt);
	}
	udid = Utils.md5(udid);

	if (emulator)
		udid = "m_" + udid;
	else
		udid = "i_" + udid;

	return udid;
}

/**
 * Keys are always appended in this order: dm, os, ov, cr, rs, lo, av, or, imei, imsi, mac,
 * android_id, then em only on a match. A value that is missing still leaves its key in place, as
 * in "&imsi=&mac=...".
 */
public static String buildDeviceQuery(Context ctxt) {
	if (ctxt == null)
		return "";

	String q = "";

    q = "dm=" + Utils.urlEncode(Build.MODEL);
    q += "&os=" + Utils.urlEncode("Android");
    q += "&ov=" + Utils.urlEncode(Build.VERSION.RELEASE);
    q += "&cr=";
    if (ctxt == null) {
        q += "";
    } else {
        TelephonyManager telephonyManager = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getNetworkOperatorName();
        q += Utils.urlEncode(operator);
    }
    
    q += "&rs=";
    if (ctxt == null) {
        q += "";
    } else {
        WindowManager wm = (WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display == null) {
        	q += "";
        } else {
        	DisplayMetrics dm = new DisplayMetrics();
        	display.getMetrics(dm);
            // Width comes before height, so a 1080 by 1920 screen gives "1080x1920", and urlEncode
            // leaves "x" unchanged.
            q += Utils.urlEncode(dm.widthPixels + "x" + dm.heightPixels);
        }
    }
    
    q += "&lo=";
    if (ctxt == null) {
        q += "";
    } else {
        Locale l = Locale.getDefault();
        // Joins language and country, so English in the US gives "en_US", and an empty country
        // leaves "en_".
        String locale = l.getLanguage() + "_" + l.getCountry();
        q += Utils.urlEncode(locale);
    }
    
    q += "&av=" + Utils.urlEncode(getAppVersion(ctxt));
    q += "&or=";
    if (ctxt == null) {
        q += "";
    } else {
    	WindowManager wm = (WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	int rotation;
    	// Before FROYO the older getOrientation call supplies the rotation constant.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
    		rotation = display.getOrientation();
    	}else {
    		rotation = display.getRotation();
    	}
    	// "0" for portrait-like rotations, "1" for landscape-like rotations
    	String orientation;
        switch (rotation) {
		case Surface.ROTATION_0:
			orientation = "0";
			break;
		case Surface.ROTATION_90:
			orientation = "1";
			break;
		case Surface.ROTATION_180:
			orientation = "0";
			break;
		case Surface.ROTATION_270:
			orientation = "1";
			break;
		// Any value other than the four Surface constants leaves "or=" empty.
		default:
			orientation = "";
		}
        q += Utils.urlEncode(orientation);
    }
    
    q += "&imei=";
    if (ctxt == null) {
        q += "";
    } else {
        TelephonyManager telephonyManager = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        if (imei == null)
            imei = "";
        q += Utils.urlEncode(imei);
    }
    
    q += "&imsi=";
    if (ctxt == null) {
        q += "";
    } else {
        TelephonyManager telephonyManager = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        if (imsi == null)
            imsi = "";
        q += Utils.urlEncode(imsi);
    }
    
    q += "&mac=" + Utils.urlEncode(getMacAddress(ctxt));
    q += "&android_id=" + Utils.urlEncode(getAndroidId(ctxt));
    
    // "&em=1" is appended only when all three Build fields equal these values. Otherwise the em
    // key is absent instead of being set to 0.
    boolean emulator = (Build.BOARD.equals("unknown") && Build.DEVICE.equals("generic") && Build.BRAND.equals("generic"));
    if (emulator)
        q += "&em=1";
    
    return q;
}

private static String getAndroidId(Context ctxt) {
	if (ctxt == null)
		return "";

	String aid = "";
	// Any exception, and also a null result further down, becomes an empty string.
	try {
		aid = Settings.Secure.getString(ctxt.getContentResolver(), Settings.Secure.ANDROID_ID);
	} catch (Exception e) {
		aid = "";
	}

	if (aid == null)
        aid = "";

	return aid;
}

private static String getAppVersion(Context ctxt) {
	if (ctxt == null)
		return "";

	// "1.0" stays only when the package lookup fails. A null versionName is returned as null, and
	// urlEncode turns it into an empty value.
	String version = "1.0";
	try {
		PackageInfo pi = ctxt.getPackageManager().getPackageInfo(ctxt.getPackageName(), 0);
		version = pi.versionName;
	} catch (PackageManager.NameNotFoundException e1) {
	}
	return version;
}

private static String getMacAddress(Context ctxt) {
	// ctxt is not null-checked here, so both callers test it first.
	WifiManager wifiMan = (WifiManager) ctxt.getSystemService(Context.WIFI_SERVICE);
	WifiInfo wifiInfo = wifiMan.getConnectionInfo();

	String mac = wifiInfo.getMacAddress();
	if (mac == null)
		mac = "";

	return mac;
}

}
