/*
 * Fetches the game's server list. getServices sends a string request with timestamped, signed
 * headers, and stringRequestHandle parses the reply as a JSON array into VelritoServerInfo
 * objects. Each array element becomes one object whose fields are copied only when present. A
 * status code records whether the list was non-empty, empty or unparseable.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelritoServicesAction extends StringRequestAction {

	private static final String TAG = "VelritoServicesAction";

	public VelritoServicesAction(Context context) {
		super(context);
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {

	}

	@Override
	public void requestBefore() {

	}

	/**
	 * 获取服务器列表
	 */
	public void getServices() {
		/** 游戏编号 */
		String gamecode = "DUKR";
		/** 时间戳 */
		String timestamp = System.currentTimeMillis() + "";
		/** 站点标识 */
		String sitecode = "velrito";
		/** 客户端平台 */
		String mobilefrom = "android";
		String signature = "";
		Map<String, String> headers = new HashMap<String, String>();

		headers.put("gamecode", gamecode);
		headers.put("timestamp", timestamp);
		headers.put("sitecode", sitecode);
		headers.put("mobilefrom", mobilefrom);

		// The signature covers only method, path and timestamp, e.g.
		// "GET/allGame/listserver.do1700". The gamecode, sitecode and mobilefrom headers are not
		// part of it.
		StringBuffer bf = new StringBuffer();
		bf.append("GET")
				.append("/allGame/listserver.do");
		bf.append(timestamp);

		signature = MD5.getMD5(bf.toString());

		headers.put("signature", signature);

		String url = "http://api.gameportal.example/allGame.do?method=anListserver";
		this.getStringRequest(url, VelritoConfig.VELRITO_SERVER_TYPE, headers);
	}

	/**
	 * 解析服务器列表
	 */
	@Override
	public void stringRequestHandle(String responseBody, int requestCode) {
		ArrayList<VelritoServerInfo> serverInfos = new ArrayList<VelritoServerInfo>();
		Map<String, Object> result = this.getEmptyMap();
		
		try {
			// The whole body must be a JSON array; an object or other text throws JSONException,
			// and parsing ends with the exception code.
			JSONArray myJsonArray = new JSONArray(responseBody);
			for (int i = 0; i < myJsonArray.length(); i++) {
				VelritoServerInfo serverInfo = new VelritoServerInfo();
				// getJSONObject throws if an element is not an object. That also lands in the
				// exception branch, and then no serverInfos list is put into the result, since the
				// list is added only after the loop.
				JSONObject myjObject = myJsonArray.getJSONObject(i);

				// A missing key leaves its setter uncalled, so that field keeps whatever value
				// VelritoServerInfo starts with.
				if (myjObject.has("serverid")) {
					serverInfo.setServerid(myjObject.getString("serverid"));
				}
				if (myjObject.has("name")) {
					serverInfo.setName(myjObject.getString("name"));
				}
				if (myjObject.has("address")) {
					serverInfo.setAddress(myjObject.getString("address"));
				}
				if (myjObject.has("port")) {
					serverInfo.setPort(myjObject.getString("port"));
				}
				if (myjObject.has("game")) {
					serverInfo.setGame(myjObject.getString("game"));
				}
				if (myjObject.has("type")) {
					serverInfo.setType(myjObject.getString("type"));
				}
				if (myjObject.has("iswalled")) {
					serverInfo.setIswalled(myjObject.getString("iswalled"));
				}
				if (myjObject.has("vers")) {
					serverInfo.setVers(myjObject.getString("vers"));
				}
				if (myjObject.has("md5")) {
					serverInfo.setMd5(myjObject.getString("md5"));
				}
				if (myjObject.has("status")) {
					serverInfo.setStatus(myjObject.getString("status"));
				}
				if (myjObject.has("info")) {
					serverInfo.setInfo(myjObject.getString("info"));
				}
				if (myjObject.has("noticeAlt")) {
					serverInfo.setNoticeAlt(myjObject.getString("noticeAlt"));
				}

				serverInfos.add(serverInfo);

			}
			// An empty array parses without error but gets the fail code, so success means at
			// least one server entry.
			if (serverInfos != null && serverInfos.size() > 0) {
				result.put("code", VelritoConstant.VELRITO_SERVERLIST_SUCCESS);
			} else {
				result.put("code", VelritoConstant.VELRITO_SERVERLIST_FAIL);
			}
			
			result.put("serverInfos", serverInfos);
		} catch (JSONException e) {
			e.printStackTrace();
			result.put("code", VelritoConstant.VELRITO_SERVERLIST_EXCEPTION);
		}
	}

}
