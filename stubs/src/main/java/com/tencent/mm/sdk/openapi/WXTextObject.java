// Stand-in for the WeChat SDK's text object (the SDK is not here). Left out: the length check.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	@Override
	public String toString() {
		return "WXTextObject{text=" + text + "}";
	}
}
