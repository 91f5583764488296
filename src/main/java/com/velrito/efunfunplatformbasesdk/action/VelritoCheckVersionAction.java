/*
 * Checks the server for a newer app version and turns a 1000 reply into a VelritoVersionInfo.
 * checkVersion signs versionKey, the current time and realVersion with MD5 and sends them with the
 * game code under VELRITO_CHECK_VERSION_TYPE. jsonRequestHandle stores code as a string, builds
 * the info object only for "1000", and stores 404 when the reply has no code; requestFailHandle
 * stores 404 with the error message.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoCheckVersionAction extends JsonRequestAction {
	public VelritoCheckVersionAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestId) {
		map = getEmptyMap();
		if (jsonObject.has("code")) {
			map.put("code", jsonObject.optString("code"));
			// An empty code skips the info object but still leaves "" in the map as code.
			if (!"".equals(jsonObject.optString("code"))) {
				if ("1000".equals(jsonObject.optString("code"))) {
					VelritoVersionInfo info = new VelritoVersionInfo();
					info.setCode(jsonObject.optString("code"));
					// Reply fields land in differently named setters: update_c as update content,
					// correct_c as add content, addtime as update time, ischeck as the force flag
					// and file_path as the game package.
					info.setUpdateContent(jsonObject.optString("update_c"));
					info.setAddContent(jsonObject.optString("correct_c"));
					info.setUpdateTime(jsonObject.optLong("addtime"));
					info.setVersion(jsonObject.optString("version"));
					info.setIsForce(jsonObject.optString("ischeck"));
					info.setMessage(jsonObject.optString("message"));
					info.setRealVersion(jsonObject.optString("realVersion"));
					info.setGameParkage(jsonObject.optString("file_path"));
					map.put("versionInfo", info);
				}
			}
		} else {
			map.put("code", 404);
		}

	}

	@Override
	public void requestFailHandle(VolleyError error, int requestId) {
		map = getEmptyMap();
		map.put("code", 404);
		map.put("message", error.getMessage());
	}

	/*
	 * 检测版本
	 */

	public void checkVersion(String gamecode, String versionKey,
			String realVersion) {
		long timestamp = System.currentTimeMillis();
		String url = "http://mobile.sdkplatform.example/Updol/anVerInfo.do?method=getAnAppVersionInfo";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("gamecode", gamecode);
		paramsMap.put("realVersionStr", realVersion);
		// The signed string is versionKey, then the time in milliseconds, then realVersion, joined
		// with no separator; timestamp sends the same reading.
		paramsMap.put("signature", MD5.getMD5(versionKey + timestamp
				+ realVersion));
		paramsMap.put("mobilefrom", "android");
		paramsMap.put("timestamp", timestamp + "");
		getJsonRequest(url, VelritoConfig.VELRITO_CHECK_VERSION_TYPE, null, paramsMap);

	}

}
