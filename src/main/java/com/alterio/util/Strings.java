/*
 * Small helpers for formatting dates, resource strings and byte sizes, and for fetching a URL body
 * as text over a blocking HTTP GET. Resource lookups go through AutoUpdate.activity, so that
 * activity must be set first. The fetch methods can optionally copy the WebView cookies stored for
 * another URL into the request's Cookie header.
 */
package com.alterio.util;

import android.webkit.CookieManager;

import com.alterio.autoupdate.AutoUpdate;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Strings {

	public static String dateToString(java.util.Date date, String formatStr) {

		if (date == null || formatStr == null)
			return null;

		SimpleDateFormat format = new SimpleDateFormat(formatStr);

		return format.format(date);
	}

	public static String format(int resource, Object... args) {

		return String.format(getString(resource), args);

	}

	public static String getString(int resource) {

		return AutoUpdate.activity.getResources().getString(resource);

	}

	public static String getUnitFileSize(long size) {

		// Zero and negative sizes return early here, which also keeps Math.log10 away from
		// non-positive input.
		if (size <= 0)
			return "0 B";

		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// Counts whole powers of 1024 in size: for 1536, log10(1536)/log10(1024) is about 1.06 and
		// truncates to 1, so the output is 1536/1024 formatted as "1.5 KB"; 1023 gives 0 and
		// "1,023 B".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#")
				.format(size / Math.pow(1024, digitGroups)) + " "
				+ units[digitGroups];
	}

	public static String stringWithContentsOfURL(String url) {
		return stringWithContentsOfURL(url, "utf-8", null);
	}

	public static String stringWithContentsOfURL(String url, String endCoding) {
		return stringWithContentsOfURL(url, endCoding, null);
	}

	/**
	 * Blocks the calling thread for the whole request and returns null when the request throws;
	 * the body is decoded with endCoding. Cookies are added only when cookieSourceUrl is
	 * non-empty.
	 */
	public static String stringWithContentsOfURL(String url, String endCoding,
			String cookieSourceUrl) {

		String result = null;

		HttpGet httpGet = new HttpGet(url);

		//添加cookie
		if (cookieSourceUrl != null && !"".equals(cookieSourceUrl)) {
			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptCookie(true);
			httpGet.setHeader("Cookie", cm.getCookie(cookieSourceUrl));
		}

		HttpClient httpClient = new DefaultHttpClient();

		try {
			HttpResponse response = httpClient.execute(httpGet);

			HttpEntity entity = response.getEntity();

			result = EntityUtils.toString(entity, endCoding);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static String stringWithContentsOfURLOfHttps(String url, String endCoding,
			String cookieSourceUrl) {

		String result = null;

		HttpGet httpGet = new HttpGet(url);
		
		//添加cookie
		if (cookieSourceUrl != null && !"".equals(cookieSourceUrl)) {
			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptCookie(true);
			httpGet.setHeader("Cookie", cm.getCookie(cookieSourceUrl));
		}
		
		// Differs from the plain overload only in taking its client from HttpClientHelper instead
		// of creating a new DefaultHttpClient.
		HttpClient httpClient = HttpClientHelper.getHttpClient();
		
		try {
			HttpResponse response = httpClient.execute(httpGet);
			
			HttpEntity entity = response.getEntity();
			
			result = EntityUtils.toString(entity, endCoding);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return result;
	}

}
