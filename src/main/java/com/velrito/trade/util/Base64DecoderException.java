package com.velrito.trade.util;

/**
 * 解码Base64字符串失败时抛出
 */
public class Base64DecoderException extends Exception {

    /**
     * Carries only a message; no cause is chained.
     */
    public Base64DecoderException(String message) {
        super(message);
    }
}
