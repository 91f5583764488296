// Stand-in for the WeChat SDK's base request (the SDK is not here). Left out: openId, the
// type and the Bundle conversion.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
