package com.velrito.trade.util;

import android.util.Base64;

/**
 * Standard padded Base64 without line breaks (the server reads it from form fields).
 */
public class VelritoBase64 {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Null and malformed input both surface as Base64DecoderException, so callers catch one
     * checked type.
     */
    public static byte[] decode(String str) throws Base64DecoderException {
        if (str == null) {
            throw new Base64DecoderException("null input");
        }
        try {
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
