package com.velrito.trade.util;

/**
 * google支付的同步操作失败时抛出, 带着失败的结果
 */
public class ObvaNiaException extends Exception {
    private ObvaNiaResult mResult;

    public ObvaNiaException(int response, String message) {
        this(new ObvaNiaResult(response, message));
    }

    public ObvaNiaException(ObvaNiaResult result) {
        // The message reads like "User canceled. (response -1005)", from ObvaNiaResult.toString.
        super(result.toString());
        mResult = result;
    }

    public ObvaNiaResult getResult() {
        return mResult;
    }
}
