/*
 * Logs a device in as a guest: guestLogin sends the machine id with a signature, and
 * jsonRequestHandle turns a 10000 reply into a VelritoUser under userinfo while storing the
 * returned key on the platform singleton. Both the reply and the failure handler replace the map,
 * so code is always present afterwards.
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

/**
 * @描述：游客登陆处理
 **/
public class VelritoGuestLoginAction extends JsonRequestAction {
	public static final String TAG = "VelritoLoginAction";
	
	public VelritoGuestLoginAction(Context ctx) {
		super(ctx);
	}

	@Override
	public void requestBefore() {
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {
		map = getEmptyMap();
		map.put("code", 404);
		map.put("message", error.getMessage());
	}

	@Override
	public void stringRequestSuccess(String response, int requestCode) {}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		VelritoLog.e("VelritoLoginAction", response.toString());
		map = getEmptyMap();
		// optInt gives 0 when code is missing or not a number, which is then treated as a failure
		// code.
		int code = response.optInt("code");
		map.put("code", code);
		// Guest login treats 10000 as success, not the 1000 used by the account login; other codes
		// leave only code in the map.
		if(code == 10000)
		{
			VelritoUser user = new VelritoUser();
			user.setLoginId(response.optString("userid"));
			user.setSessionid(response.optString("sessionid"));
			user.setState(response.optString("state"));
			user.setUserType(response.optString("usertype"));
			user.setValue(response.optString("ck"));
			// The key goes to the platform singleton rather than the map, so it outlives this
			// action's result.
			VelritoBasePlatform.getInstance().setKey(response.optString("key"));
			map.put("userinfo", user);
		}
		
	}
	
	/**
	 * 游客登陆
	 * @param machineid 设备信息
	 */
	public void guestLogin(String machineid)
	{
		VelritoLog.e("VelritoLoginAction", machineid);
		Map<String, String> params = new HashMap<String, String>();  
		params.put("gamecode","DUKR"); 
		params.put("machineid",machineid); 
		params.put("regfrom", "android"); 
		// The signature covers the same machineid, game code and regfrom values placed in params,
		// in that order after method and path; editing any of those parameters means editing this
		// string too.
		params.put("signature",MD5.getMD5("GET"+"/allGame/login.do"+machineid+"DUKR"+"android")); 
		this.getJsonRequest("http://mobile.game-portal.example/guessLogin.do?method=guessLogin", 
				VelritoConfig.VELRITO_GUEST_LOGIN_TYPE, null, params);
	}

}
