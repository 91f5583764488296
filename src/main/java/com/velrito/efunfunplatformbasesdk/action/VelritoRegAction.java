/*
 * Registers a new account. userRegister Base64-encodes the password, signs the request and posts
 * it, and jsonRequestHandle turns the reply code into a result map. Code 1000 adds a VelritoUser
 * under userinfo. Other codes get a message built from string resources looked up by name, so each
 * of those codes needs its matching resource.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoRegAction extends JsonRequestAction {

	private static final String TAG = "VelritoRegAction";

	public VelritoRegAction(Context context) {
		super(context);
	}

	/**
	 * 按资源名读取字符串
	 */
	public String getString(Context context, String name) {
		// The resource is found by name at run time; getIdentifier returns 0 for an unknown name,
		// and getString then throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name,
				"string", context.getPackageName()));
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestCode) {
		map = getEmptyMap();

		int errorCode = jsonObject.optInt("code");

		map.put("code", errorCode);

		if (errorCode == 1000) {
			VelritoUser user = new VelritoUser();
			user.setLoginId(jsonObject.optString("userid"));
			user.setSessionid(jsonObject.optString("sessionid"));
			user.setState(jsonObject.optString("state"));
			user.setUserType(jsonObject.optString("usertype"));
			user.setValue(jsonObject.optString("ck"));
			map.put("userinfo", user);
		}

		// Codes 1003, 1004 and 1005 use the text of velrito_code_ plus the code. Code 1008 adds
		// the velrito_error_code text and the number after that text. Any other code except 1000
		// uses eff_reg_error plus that label and the code, e.g. 1010 gives the generic text, the
		// label, then 1010.
		switch (errorCode) {
		case 1003:
			map.put("message",
					getString(context, "velrito_code_" + errorCode));
			break;
		case 1004:
			map.put("message",
					getString(context, "velrito_code_" + errorCode));
			break;
		case 1005:
			map.put("message",
					getString(context, "velrito_code_" + errorCode));
			break;
		case 1008:
			String mString = getString(context, "velrito_code_"
					+ errorCode) + getString(context, "velrito_error_code") + errorCode;
			map.put("message", mString);
			break;
		default:
			if (errorCode != 1000) {
				map.put("message", getString(context, "eff_reg_error")
						+ getString(context, "velrito_error_code") + errorCode);
			}
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {

	}

	@Override
	public void requestBefore() {

	}

	/**
	 * 
	 * 用户注册
	 * 
	 * @param name
	 * @param psw
	 * @param isMobile
	 *            为 true 时以手机类型注册
	 */
	public void userRegister(String name, String psw, boolean isMobile) {
		String s_password = "";
		// If encoding fails, s_password stays empty, and both the signature and the password
		// parameter are sent with that empty value.
		try {
			VelritoLog.e(TAG, "userRegister encrypt password ");
			s_password = VelritoBase64.encode(psw.getBytes());
		} catch (Exception e) {
			VelritoLog.e(TAG, "userRegister encrypt password Exception.");
			e.printStackTrace();
		}
		/** 游戏编号 */
		String gamecode = "DUKR";
		/** 时间戳 */
		String timestamp = System.currentTimeMillis() + "";
		/** 客户端平台 */
		String mobilefrom = "android";
		Map<String, String> headers = new HashMap<String, String>();

		headers.put("gamecode", gamecode);
		headers.put("timestamp", timestamp);
		headers.put("mobilefrom", mobilefrom);

		try {
			StringBuffer bf = new StringBuffer();
			// The signed text joins method, path, "username=" and name, "password=" and the
			// encoded password, and the timestamp, with no separators. For name bob it begins
			// "POST/allGame/registerAuth.dousername=bobpassword=".
			bf.append("POST").append("/allGame/registerAuth.do");
			bf.append("username=").append(name);
			bf.append("password=").append(s_password);
			bf.append(timestamp);
			headers.put("signature", MD5.getMD5(bf.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(TAG, "userRegister e =" + e.getMessage());
		}

		Map<String, String> regParam = new HashMap<String, String>();

		// type is sent only for mobile registrations; otherwise the parameter is absent rather
		// than set to some other value.
		if (isMobile) {
			regParam.put("type", "mobile");
		}

		regParam.put("username", name);
		regParam.put("password", s_password);

		String url = "http://api.gameportal.example/allGame.do?method=anRegisterAuth";
		this.getJsonRequest(url, VelritoConfig.VELRITO_REGISTER_TYPE, headers,
				regParam);
	}

}
