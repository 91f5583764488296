// Stand-in for the WeChat SDK's "send a message to WeChat" request (the SDK is not here). Left
// out: the response class and the scene constants (callers pass the scene number: 0 chat,
// 1 moments).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;

		@Override
		public String toString() {
			return "Req{transaction=" + transaction + ", scene=" + scene + ", message=" + message + "}";
		}
	}
}
