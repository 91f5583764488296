/*
 * Signs in a partner account. partyLogin sends the login id with signed headers through the
 * inherited JSON request helper. The reply is handled by jsonRequestHandle, or by
 * requestFailHandle on a network failure. Both handlers reassign the inherited map and always put
 * a code in it. Code 1000 also adds a VelritoUser under userinfo and stores the returned key on
 * the VelritoBasePlatform singleton.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoPartnerLoginAction extends JsonRequestAction {
	public static final String TAG = "VelritoLoginAction";

	public VelritoPartnerLoginAction(Context context) {
		super(context);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestCode) {

		map = this.getEmptyMap();

		// optInt yields 0 when code is absent or not numeric, so a malformed reply is recorded as
		// code 0 and no user is built.
		int errorCode = jsonObject.optInt("code");

		map.put("code", errorCode);

		if (errorCode == 1000) {

			VelritoUser user = new VelritoUser();
			user.setLoginId(jsonObject.optString("userid"));
			user.setSessionid(jsonObject.optString("sessionid"));
			user.setState(jsonObject.optString("state"));
			user.setUserType(jsonObject.optString("usertype"));
			user.setValue(jsonObject.optString("ck"));

			// The key lives on the shared singleton, so later readers see the key from the most
			// recent successful partner login.
			VelritoBasePlatform.getInstance().setKey(
					jsonObject.optString("key"));

			map.put("userinfo", user);
		}

	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {

		map = this.getEmptyMap();

		map.put("message", error.getMessage());
		// A network failure is reported with the fixed code 404, not an HTTP status, next to the
		// Volley message.
		map.put("code", 404);
	}

	@Override
	public void requestBefore() {
	}

	/**
	 * 
	 * 合作方登录请求
	 * 
	 * @param loginId
	 * @param partykey
	 * @param gamePlatform
	 */
	public void partyLogin(String loginId, String partykey, String gamePlatform) {
		/** 游戏编号 */
		String gamecode = "DUKR";
		/** 时间戳 */
		String timestamp = System.currentTimeMillis() + "";
		/** 注册来源 */
		String regfrom = gamePlatform;
		/** 客户端平台 */
		String mobilefrom = "android";
		Map<String, String> headers = new HashMap<String, String>();

		headers.put("gamecode", gamecode);
		headers.put("timestamp", timestamp);
		headers.put("regfrom", regfrom);
		headers.put("mobilefrom", mobilefrom);

		// The signed text is partykey, then "loginId=" and the id, then the timestamp, with no
		// separators; partykey k, id u1 and timestamp 1700 give "kloginId=u11700". If hashing
		// throws, the signature header is left out and the request is still sent.
		try {
			StringBuffer bf = new StringBuffer();
			bf.append(partykey);
			bf.append("loginId=").append(loginId);
			bf.append(timestamp);
			headers.put("signature", MD5.getMD5(bf.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(TAG, "partnerLogin e =" + e.getMessage());
		}

		Map<String, String> loginParam = new HashMap<String, String>();

		loginParam.put("loginId", loginId);

		String loginUrl = "http://login.gameportal.example/login.do?method=anPartnerLogin";
		this.getJsonRequest(loginUrl, VelritoConfig.VELRITO_PARTNER_LOGIN_TYPE, headers,
				loginParam);
	}

}
