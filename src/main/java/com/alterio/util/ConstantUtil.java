/*
 * Serves configuration strings and numbers from two asset property files chosen by the manifest
 * meta-data entry platform_code. init must run first: it reads that entry, loads
 * <code>_settingInfo.properties into props and <code>_common.properties into commonProps. The
 * typed getters all go through getValue, which looks in props first and falls back to commonProps,
 * so a key present in both files takes the settingInfo value.
 */
package com.alterio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class ConstantUtil {

	/**
	 * This is a meta-data key, not a value; its value in the manifest becomes the prefix of both
	 * property file names.
	 */
	private static String platform_code = "platform_code";
	private static Bundle metaInfo = null;
	private static java.util.Properties props = null;
	private static java.util.Properties commonProps=null;

	public static double getDoubleValue(String key) {
		return Double.parseDouble(getValue(key));
	}

	public static double getDoubleValue(String key, String... args) {
		return Double.parseDouble(getValue(key, args));
	}

	public static float getFloatValue(String key) {
		return Float.parseFloat(getValue(key));
	}

	public static float getFloatValue(String key, String... args) {
		return Float.parseFloat(getValue(key, args));
	}

	public static int getIntValue(String key) {
		return Integer.parseInt(getValue(key));
	}

	public static int getIntValue(String key, String... args) {
		return Integer.parseInt(getValue(key, args));
	}

	public static String getStringValue(String key) {
		return getValue(key);
	}

	public static String getStringValue(String key, String... args) {
		return getValue(key, args);
	}

	/**
	 * A key found in neither file is logged and yields null, which makes the numeric getters throw
	 * when they try to parse it.
	 */
	private static String getValue(String key) {
		String val = null;
		if (props.containsKey(key)) {
			val = props.getProperty(key);
			try {
				// Properties are read as ISO-8859-1; re-decode as UTF-8
				val =  new String(val.getBytes("ISO8859_1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("Unity","key->"+key+"----val->"+val+"转码失败");
				e.printStackTrace();
			}
		} else if (commonProps.containsKey(key)) {
			val = commonProps.getProperty(key);
			try {
				// Properties are read as ISO-8859-1; re-decode as UTF-8
				val =  new String(val.getBytes("ISO8859_1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("Unity","key->"+key+"----val->"+val+"转码失败");
				e.printStackTrace();
			}
		} else {
			Log.e("Unity","不含有key->"+key);
		}
		return val;
	}

	private static String getValue(String key, String... args) {
		String val = getValue(key);
		// The stored value is used as the format pattern, so a value "Level %s" with args "3"
		// yields "Level 3"; the Object[] cast spreads args as separate format arguments.
		return String.format(val, (Object[]) args);
	}

	public static void init(Context context) {
		try {
			metaInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Both sets are created before any file is opened, so when an asset file is missing
			// they stay empty and lookups log and return null.
			props = new java.util.Properties();
			commonProps=new java.util.Properties();
			java.io.InputStream in = context.getAssets().open(
					metaInfo.getString(platform_code)
							+ "_settingInfo.properties");
			props.load(in);
			in.close();
			in = context.getAssets().open(
					metaInfo.getString(platform_code)
							+ "_common.properties");
			commonProps.load(in);
			in.close();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Unity","androidManifest.xml读取失败");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Log.e("Unity",metaInfo
					.getString(platform_code) + "的properties文件未找到");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Unity",metaInfo
					.getString(platform_code) + "的properties文件读取失败");
			e.printStackTrace();
		}
	}
}
