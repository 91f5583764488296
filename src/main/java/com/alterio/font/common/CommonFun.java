package com.alterio.font.common;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class CommonFun {
	
	public static String getString(byte[] buf, String charsetName){
		String result = "";
		try {
			result =  buf == null ? null : new String(buf,charsetName);
		} catch (UnsupportedEncodingException e) {
			Log.d("Unity", "获取字符串失败." + e.getMessage());
		}
		return result;
	}
	
	public static boolean isUnDrawChar(char c) {
		boolean isSubstitute = false;
		switch (c) {
		case '\b':
		case '\t':
		case '\n':
		case '\u000C':
		case '\r':
			isSubstitute = true;
			break;
		default:
			isSubstitute = false;
			break;
		}
		return isSubstitute;
	}

	

}
