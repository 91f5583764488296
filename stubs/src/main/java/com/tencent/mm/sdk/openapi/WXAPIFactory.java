// Stand-in for the WeChat SDK's API factory (the SDK and WeChat are not here). Its IWXAPI
// stands in for WeChat too: WeChat counts as installed, and once registerApp was called,
// sendReq prints the request and keeps it in WXAPIFactory.lastReq, so that a test can read
// what was sent. Left out: the signature check, talking to WeChat, and responses.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** The last request sent through an IWXAPI made here. */
	public static volatile BaseReq lastReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi();
	}

	private static class StandInApi implements IWXAPI {
		private volatile String registeredAppId;

		@Override
		public boolean registerApp(String appId) {
			registeredAppId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (registeredAppId == null || req == null) {
				return false;
			}
			lastReq = req;
			System.out.println("WeChat sendReq app " + registeredAppId + ": " + req);
			return true;
		}
	}
}
