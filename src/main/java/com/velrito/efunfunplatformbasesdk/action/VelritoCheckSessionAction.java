/*
 * Asks the server whether the user's stored session is still valid and collects the ck and key
 * values it returns. checkSession decodes the stored session id from Base64 as UTF-8, hashes it
 * with the login id, timestamp and a fixed path into sid, and adds a second digest ds over the
 * platform and the same timestamp. jsonRequestHandle copies ck and key only for code 1000.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 验证登录session
 * 
 */
public class VelritoCheckSessionAction extends JsonRequestAction {
	private String tag="VelritoCheckSessionAction";
	public VelritoCheckSessionAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void checkSession(VelritoUser user) {
		long timestamp = System.currentTimeMillis();
		String url = "http://mobile.sdkplatform.example/allGame.do?method=anCheckSession";
		Map<String, Object> paramsMap = new HashMap<String, Object>();

		paramsMap.put("uid", user.getLoginId());
		paramsMap.put("mf", "android");
		paramsMap.put("ts", timestamp + "");
		paramsMap.put("gamecode", "DUKR");
		// If decoding or hashing throws, the error is logged and the request is still sent,
		// without sid, or without only ds when the second digest is the step that fails.
		try {
			String sessionId = new String(VelritoBase64.decode(user.getSessionid()),"utf-8");
			paramsMap.put("sid",
					MD5.getMD5(sessionId + user.getLoginId()
							+ timestamp + "GET/AllGameUserActionanCheckSession"));
			paramsMap.put("ds", MD5.getMD5("android"
					+ "GET/allGame.do/checkSession" + timestamp));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			VelritoLog.e(tag, "checkSession UnsupportedEncodingException e ="+e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(tag, "checkSession e ="+e.getMessage());
		}
		getJsonRequest(url, VelritoConfig.VELRITO_CHECK_SESSION_TYPE, null, paramsMap);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestId) {
		map = getEmptyMap();
		int code = jsonObject.optInt("code");
		// The code is read as an int for the 1000 test but stored below as a String, so map
		// readers must compare against "1000", not 1000.
		if (code == 1000) {
			map.put("ck", jsonObject.opt("ck"));
			map.put("key", jsonObject.opt("key"));
		}
		map.put("code", jsonObject.optString("code"));

	}

	@Override
	public void requestFailHandle(VolleyError error, int requestId) {
		map = getEmptyMap();
		map.put("code", 404);
	}

}
