package com.velrito.trade.util;

/**
 * 一次google支付操作的结果: 服务返回的响应码(或ObvaNiaUtil自己的负数错误码)和说明
 */
public class ObvaNiaResult {
    private int mResponse;
    private String mMessage;

    public ObvaNiaResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    /**
     * Only response 0 counts as success. Every helper code is negative and so a failure.
     */
    public boolean isSuccess() {
        return mResponse == ObvaNiaUtil.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // For example, "Setup successful." with 0 gives "Setup successful. (response 0)".
        return mMessage + " (response " + mResponse + ")";
    }
}
