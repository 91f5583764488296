package com.velrito.efunfunplatformbasesdk.util;

import android.util.Base64;

/**
 * Standard padded Base64 without line breaks, so the text can go into a header.
 */
public class VelritoBase64 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		// DEFAULT decoding skips line breaks, so wrapped and unwrapped text both decode.
		return Base64.decode(str, Base64.DEFAULT);
	}
}
