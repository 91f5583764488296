/*
 * Asks the server whether a guest should be shown a bind prompt. getPopUpBind posts the uid, game
 * code and server code as parameters. jsonRequestHandle stores the reply's numeric status in the
 * inherited map, as 0 when the field is missing.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoPopBindAction extends JsonRequestAction {

	public VelritoPopBindAction(Context context) {
		super(context);
	}

	public void getPopUpBind(String uid, String gameServerCode, String gameCode) {

		Map<String, String> params = new HashMap<String, String>();
		String url = "http://api.gameportal.example/guessLogin.do?method=popUp";
		params.put("uid", uid);
		params.put("gameCode", gameCode);
		params.put("serverCode", gameServerCode);
		// Headers are null, so this call carries none of the timestamp or signature headers the
		// other actions build.
		getJsonRequest(url, VelritoConfig.VELRITO_GUEST_CAN_PERMISSION_TYPE, null, params);
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestCode) {
		
		map = this.getEmptyMap();

		map.put("status", jsonObject.optInt("status"));
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {

	}

}
