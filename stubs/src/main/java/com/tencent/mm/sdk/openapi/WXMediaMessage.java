// Stand-in for the WeChat SDK's media message (the SDK is not here): plain fields. Left out:
// the size checks, messageExt/mediaTagName, and the Bundle conversion.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What a message carries: text, image or web page. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public byte[] thumbData;
	public String title;
	public String description;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	@Override
	public String toString() {
		return "WXMediaMessage{title=" + title + ", description=" + description + ", mediaObject="
				+ mediaObject + ", thumbData=" + (thumbData == null ? 0 : thumbData.length) + " bytes}";
	}
}
