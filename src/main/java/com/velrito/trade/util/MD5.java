/*
 * Computes an MD5 digest of a string or byte array and returns it as 32 lowercase hexadecimal
 * characters. A String is first turned into bytes with the platform default charset. Null is
 * returned only if the MD5 digest cannot be obtained.
 */
package com.velrito.trade.util;

import java.security.MessageDigest;

/**
 * MD5 签名工具类
 */
public class MD5 {


    /**
     * <p>将字符串转化为MD5</p>
     * @param s
     * @return
     */
    public static String getMD5(String s){
        // Null is hashed as the empty string, so null and "" give the same result.
        String tmp = s==null?"":s;
        // getBytes uses the default charset, so non-ASCII strings may hash differently where that
        // charset differs.
        return getMD5(tmp.getBytes());
    }
    public static String getMD5(byte[] BinaryData){
        // 用来将字节转换成 16 进制表示的字符　
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(BinaryData);
            byte[] digest = md.digest(); //MD5摘要
            // Each of the 16 digest bytes yields two characters.
            char[] fStr = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++)
            { //把每一个字节用 16 进制表示的字符
                byte temp = digest[i];
                // Byte 0xAB (-85) gives 'a' from its high nibble and 'b' from its low one, so it
                // becomes "ab".
                fStr[k++] = hexDigits[ (temp >>> 4) & 0xf];//[temp >>> 4 & 0xf]等效于[(temp >> 4) & 0xf]
                fStr[k++] = hexDigits[ temp & 0xf];
            }
            return new String(fStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
