/*
 * Computes hex MD5 digests. A string is hashed through its bytes in the platform default charset,
 * with null treated as the empty string, and the 16-byte digest becomes 32 lowercase hex
 * characters.
 */
package com.velrito.efunfunplatformbasesdk.util;

import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MD5 {
	public static String getMD5(String content) {
		if (content == null) {
		     content = "";
		}
		return getMD5(content.getBytes());
	}

	public static String getMD5(byte[] data) {
		char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		MessageDigest messagedigest=null;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(data);
            byte[] datas = messagedigest.digest();
            char str[]= new char[16*2];
            int k=0;
            for(int i=0; i<16; i++){
            	byte byte0= datas[i];
            	// The & 0xf keeps one nibble after sign extension: byte 0xA5 becomes int
            	// 0xFFFFFFA5, >>> 4 gives 0x0FFFFFFA, and the mask leaves 0xA, so that byte yields
            	// "a5".
            	str[k++]=hexDigits[byte0 >>> 4 & 0xf];
            	str[k++]=hexDigits[byte0 & 0xf];
            }
            return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the digest could not be computed, after the stack trace is printed.
		return null;
	}
}
