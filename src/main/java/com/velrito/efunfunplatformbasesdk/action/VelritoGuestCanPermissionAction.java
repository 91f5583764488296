/*
 * Asks the server whether a guest player may see the in-game popup, sending server, user and game
 * codes, and copies the JSON reply's status into the inherited map as-is.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.BaseAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏中判断游客是否具有查看弹框的权限
 **/
public class VelritoGuestCanPermissionAction extends BaseAction{

	private static final String TAG = "VelritoGuessCanPermissionAction";
	
	public VelritoGuestCanPermissionAction(Context ctx) {
		super(ctx);
	}

	@Override
	public void requestBefore() {		
	}

	/**
	 * Failures record nothing, so a caller reading status after an error sees whatever the map
	 * held before.
	 */
	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {
		
	}

	@Override
	public void stringRequestHandle(String response, int requestCode) {
		
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		// opt keeps the raw JSON type and gives null when status is absent; the map is not cleared
		// first, so earlier keys remain.
		map.put("status",response.opt("status"));
	}

	public void guestCanPermission(String gamecode,String serverCode,String playUid)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("serverCode",serverCode);
		params.put("uid", playUid);
		params.put("gameCode", gamecode);
		this.getJsonRequest("http://mobile.game-portal.example/guessLogin.do?method=popUp",
				VelritoConfig.VELRITO_GUEST_CAN_PERMISSION_TYPE, null, params);
	}
}
