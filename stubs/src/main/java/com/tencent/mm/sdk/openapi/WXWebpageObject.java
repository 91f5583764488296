// Stand-in for the WeChat SDK's web page object (the SDK is not here). Left out: the length
// check and extInfo.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public String toString() {
		return "WXWebpageObject{webpageUrl=" + webpageUrl + "}";
	}
}
