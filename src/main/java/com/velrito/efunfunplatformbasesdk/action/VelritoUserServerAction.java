/*
 * Looks up the game server for a user. getServer and getServerByNewUser call the same endpoint
 * with the user id in headers, and the request code each one passes decides how jsonRequestHandle
 * reads the reply. With the new-user code, a 9001 reply becomes a VelritoUserService under
 * userService. With the other code, it becomes a VelritoServerInfo under serverinfo, and both add
 * noticeAlt. Every reply records code and message, and a failed request records code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoUserServerAction extends JsonRequestAction {

	public VelritoUserServerAction(Context context) {
		super(context);
	}

	@Override
	public void stringRequestSuccess(String responseBody, int requestCode) {

	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestCode) {
		// Logs the whole reply at error level under the tag devlog.
		VelritoLog.e("devlog", jsonObject.toString());
		map = this.getEmptyMap();
		int errorCode = jsonObject.optInt("code");

		map.put("code", errorCode);
		map.put("message", jsonObject.optString("message"));

		// Branching is on the request code the call was made with, not on the reply; a reply to
		// any other request code keeps only code and message.
		if (requestCode == VelritoConfig.VELRITO_NEW_LOGIN_SERVER_TYPE) {
			if (errorCode == 9001) {

				VelritoUserService service = new VelritoUserService();
				JSONObject jServer = jsonObject.optJSONObject("server");

				// Fields are read with optString, so a field missing from server is stored as an
				// empty string.
				service.setPort(jServer.optString("port"));
				service.setStatus(jServer.optString("status"));
				service.setGame(jServer.optString("game"));
				service.setType(jServer.optString("type"));
				service.setIswalled(jServer.optString("iswalled"));
				service.setInfo(jServer.optString("info"));
				service.setName(jServer.optString("name"));
				service.setServerid(jServer.optString("serverid"));
				service.setAddress(jServer.optString("address"));
				service.setMd5(jServer.optString("md5"));
				service.setVers(jServer.optString("vers"));

				map.put("noticeAlt", jServer.optString("noticeAlt"));

				map.put("userService", service);
			}

		} else if (requestCode == VelritoConfig.VELRITO_LOGIN_SERVER_TYPE) {
			if (errorCode == 9001) {

				VelritoServerInfo service = new VelritoServerInfo();
				JSONObject jServer = jsonObject.optJSONObject("server");

				service.setPort(jServer.optString("port"));
				service.setServerid(jsonObject.optString("server_code"));
				service.setStatus(jServer.optString("status"));
				service.setGame(jServer.optString("game"));
				service.setType(jServer.optString("type"));
				service.setIswalled(jServer.optString("iswalled"));
				service.setInfo(jServer.optString("info"));
				service.setName(jServer.optString("name"));
				service.setServerid(jServer.optString("serverid"));
				service.setAddress(jServer.optString("address"));
				service.setMd5(jServer.optString("md5"));
				service.setVers(jServer.optString("vers"));

				map.put("serverinfo", service);

				map.put("noticeAlt", jServer.optString("noticeAlt"));
			}
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {

		map = this.getEmptyMap();

		map.put("code", 404);

	}

	@Override
	public void requestBefore() {

	}

	public void getServer(String loginId, String serverCode) {

		// User id and game code travel as headers, with no signature and no body parameters.
		// getServer also sends servercode, which getServerByNewUser leaves out.
		Map<String, String> headers = new HashMap<String, String>();

		headers.put("userid", loginId);
		String gamecode = "DUKR";
		headers.put("gamecode", gamecode);
		headers.put("servercode", serverCode);
		String getUserServerUrl = "http://api.gameportal.example/allGame.do?method=getNewestAndAssignServer";
		this.getJsonRequest(getUserServerUrl,
				VelritoConfig.VELRITO_LOGIN_SERVER_TYPE, headers);
	}

	public void getServerByNewUser(String loginId) {

		Map<String, String> headers = new HashMap<String, String>();

		headers.put("userid", loginId);
		String gamecode = "DUKR";
		headers.put("gamecode", gamecode);

		String getUserServerUrl = "http://api.gameportal.example/allGame.do?method=getNewestAndAssignServer";
		this.getJsonRequest(getUserServerUrl,
				VelritoConfig.VELRITO_NEW_LOGIN_SERVER_TYPE, headers);
	}

}
