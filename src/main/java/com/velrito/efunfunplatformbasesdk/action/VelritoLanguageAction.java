/*
 * Fetches the language settings for a game code and copies them into the inherited map: a 91000
 * reply supplies flag, gamecode, the system and custom language values and crtime, while any other
 * reply, or a failure with code 404, leaves only code.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoLanguageAction extends JsonRequestAction {

	public VelritoLanguageAction(Context ctx) {
		super(ctx);
	}
	
	public void getLanguageList(String gameCode){
		Map<String,String> params = new HashMap<String,String>();
		params.put("gamecode", gameCode);
		this.getJsonRequest("http://egdc.game-portal.example/jsp/mobileMgLang.jsp", VelritoConfig.VELRITO_GET_LANGUAGE_TYPE, null, params);
	}

	@Override
	public void requestBefore() {
		
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {
		map = getEmptyMap();
		map.put("code",404);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		map = getEmptyMap();
		int code = response.optInt("code");
		map.put("code",code);
		if(code == 91000){
			// flag is copied with opt so its JSON type is kept, and it is null when absent; the
			// other fields become empty strings when missing.
			map.put("flag",response.opt("flag"));
			map.put("gamecode", response.optString("gamecode"));
			// The server's and_system_language and and_custom_language keys are stored under the
			// shorter names systemlanguage and customlanguage, which are the keys callers must
			// read.
			map.put("systemlanguage", response.optString("and_system_language"));
			map.put("customlanguage",response.optString("and_custom_language"));
			map.put("crtime", response.optString("crtime"));
		}
	}


}
