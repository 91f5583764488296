/*
 * Reports a background count for the user's game session and keeps only the reply's code.
 * startCount builds a signed form from the current time, the user's login id and the device id,
 * and sends it under VELRITO_BACKGROUND_COUNT_TYPE. jsonRequestHandle copies code when the reply
 * has it, and requestFailHandle stores 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoBackgroundCountAction extends JsonRequestAction {

	public VelritoBackgroundCountAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestId) {
		map = getEmptyMap();
		// When the reply has no code key, the freshly emptied map stays empty rather than getting
		// 404.
		if (jsonObject.has("code")) {
			int code = jsonObject.optInt("code");
			map.put("code", code);
		}

	}

	@Override
	public void requestFailHandle(VolleyError error, int requestId) {
		map = getEmptyMap();
		map.put("code", 404);
	}

	/*
	 * 后台计算开始
	 */
	public void startCount(VelritoUser user, String deviceId) {
		// One time reading is both hashed into the signature and sent as timestamp, so the digest
		// and the sent value agree; a second reading could differ by a few milliseconds.
		long timestamp = System.currentTimeMillis();
		String url = "http://mobile.sdkplatform.example/allGame.do?method=getAnMobileMessage";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String userid = "";
		String signature = "";
		try {
			// If hashing throws, the exception is printed and signature stays the empty string,
			// which is still sent.
			signature = MD5.getMD5("POST" + "/allGame/getMobileMessage.do"
					+ timestamp + user.getLoginId());

		} catch (Exception e) {
			e.printStackTrace();
		}
		paramsMap.put("signature", signature);
		if (user != null) {
			userid = user.getLoginId();
			paramsMap.put("userid", userid);

		} else {
			paramsMap.put("userid", userid);
		}
		paramsMap.put("mobilefrom", "android");
		paramsMap.put("androidMachineID", deviceId);
		// flag is "1" while VelritoBasePlatform.LOGIN_TYPE_FLAG is true and "0" otherwise.
		if (VelritoBasePlatform.LOGIN_TYPE_FLAG == true) {
			paramsMap.put("flag", "1");
		} else {
			paramsMap.put("flag", "0");
		}
		paramsMap.put("gamecode", "DUKR");
		paramsMap.put("timestamp", timestamp + "");
		paramsMap.put("comefrom", "gp");
		getJsonRequest(url, VelritoConfig.VELRITO_BACKGROUND_COUNT_TYPE, paramsMap);
	}

}
