/*
 * Provides static helpers: an MD5 hex digest that is always 32 characters, connectivity checks
 * through ConnectivityManager for the mobile, Wi-Fi and WiMAX types, UTF-8 URL encoding and
 * decoding that return an empty string for null or empty input, and formatting of the current time
 * with a caller-supplied pattern.
 */
package com.telriza.nstracker.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {
	
	public static String md5(String s) {
		String strResult = "";
		if (s != null && s.length() > 0) {
			try {
				MessageDigest m = MessageDigest.getInstance("MD5");
				m.update(s.getBytes(StandardCharsets.UTF_8));
				// BigInteger with signum 1 reads the digest as positive. %032x keeps leading
				// zeros, so the result is 32 lowercase hex characters.
				strResult = String.format("%032x", new BigInteger(1, m.digest()));
			} catch (NoSuchAlgorithmException e) {
				strResult = s.substring(0, 32);
			}
		}
		// Left-pads with "0" up to 32 characters, so null or empty input returns 32 zeros.
		for (;;)
		{
			if (strResult.length() < 32)
				strResult = "0" + strResult;
			else
				break;
		}
		return strResult;
	}
	
	public static boolean isNetworkAvailable(Context ctxt) {
		ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimax = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		
		// Returns true if any one of the three types is connected. A null NetworkInfo counts as
		// not connected.
		return ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()) || (wimax != null && wimax.isConnected())); 
	}
	
	public static String getNetworkType(Context ctxt) {
		String type = "unknown";
		ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimax = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		
		// Priority is wifi, then wimax, then mobile. Mobile reports its subtype name, such as
		// "LTE", or "mobile" when there is none.
		if (wifi != null && wifi.isConnected())
			type = "wifi";
		else if (wimax != null && wimax.isConnected()) 
			type = "wimax";
		else if (mobile != null && mobile.isConnected()) {
			if (mobile.getSubtypeName() != null)
				type = mobile.getSubtypeName();
			else
				type = "mobile";
		} else 
			type = "unknown";
		
		return type;
	}
	
	public static String urlEncode(String s) {
		String ret = "";
		if (s != null && s.length() > 0) {
			try {
				// Uses form encoding, so "a b&c" becomes "a+b%26c".
				ret = URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ret = "";
			}
		}
		return ret;
	}
	
	public static String urlDecode(String s) {
		String ret = "";
		if (s != null && s.length() > 0) {
			try {
				// Reverses urlEncode, so "+" decodes back to a space.
				ret = URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ret = "";
			}
		}
		return ret;
	}
	
	public static String formatDate(String format) {
		String strDate = "";
		if (format != null) {
			Calendar c = Calendar.getInstance();
			c.setLenient(true);
			// Formats the current time in the default locale. For example, "yyyy-MM-dd" gives the
			// date with zero-padded month and day, and a null format returns "".
			SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
			strDate = df.format(c.getTime());
		}
		return strDate;
	}

}
