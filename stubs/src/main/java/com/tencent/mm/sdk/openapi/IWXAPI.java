// Stand-in for the WeChat SDK's API handle (the SDK and WeChat are not here); see WXAPIFactory
// for what it does. Left out: every member WxShareUtil doesn't call (responses, handleIntent,
// unregisterApp, openWXApp, ...).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
