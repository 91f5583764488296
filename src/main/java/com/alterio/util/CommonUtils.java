package com.alterio.util;

import java.util.Collection;

import android.content.Context;

import com.telriza.nstracker.android.Utils;

public class CommonUtils {

	/**
	 * Empty means null or zero length; a whitespace-only string counts as not empty.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean isEmpty(Collection<?> values) {
		return values == null || values.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> values) {
		return !isEmpty(values);
	}

	public static boolean isEmpty(Object[] values) {
		return values == null || values.length == 0;
	}

	/**
	 * Both helpers below only pass through to the tracker's Utils.
	 */
	public static String getNetworkType(Context context) {
		return Utils.getNetworkType(context);
	}

	public static String md5(String value) {
		return Utils.md5(value);
	}
}
