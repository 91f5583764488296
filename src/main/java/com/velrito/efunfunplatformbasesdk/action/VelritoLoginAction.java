/*
 * Logs in with a platform account name and password: userLogin sends Base64 credentials, a
 * timestamp and a signature, and jsonRequestHandle converts a 1000 reply into a VelritoUser under
 * userinfo while saving the returned key on the platform singleton. Both the reply and the failure
 * handler replace the map, and code is always set.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述：登陆处理
 **/
public class VelritoLoginAction extends JsonRequestAction {
	public static final String TAG = "VelritoLoginAction";
	
	public VelritoLoginAction(Context ctx) {
		super(ctx);
	}

	@Override
	public void requestBefore() {
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {
		map = getEmptyMap();
		map.put("message",error.getMessage());
		map.put("code", 404);
	}

	@Override
	public void stringRequestSuccess(String response, int requestCode) {}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		map = getEmptyMap();
		// optInt gives 0 when code is missing or not a number, so such a reply falls into the
		// non-success path.
		int code = response.optInt("code");
		map.put("code", code);
		if(code == 1000)
		{
			VelritoUser user = new VelritoUser();
			user.setLoginId(response.optString("userid"));
			user.setSessionid(response.optString("sessionid"));
			user.setState(response.optString("state"));
			user.setUserType(response.optString("usertype"));
			user.setValue(response.optString("ck"));
			VelritoBasePlatform.getInstance().setKey(response.optString("key"));
			map.put("userinfo", user);
		}
	}


	/**
	 * 登陆
	 * @param loginId 登陆平台用户名
	 * @param loginPass 登陆平台密码
	 */
	public void userLogin(String loginId,String loginPass){
		// The same timestamp is sent as a parameter and folded into the signature, so it is
		// computed once.
		String timestamp = System.currentTimeMillis() + "";
		Map<String, String> params = new HashMap<String, String>();  
		params.put("gamecode","DUKR"); 
		params.put("timestamp",timestamp);
		try {
			// NO_WRAP keeps the encoded credentials on one line; e.g. user:pass becomes
			// dXNlcjpwYXNz. Here the credentials travel as a parameter, not a header as in
			// resetPassword.
			params.put("Authorization",  new String(Base64.encode((loginId+":"+loginPass).getBytes("utf-8"), Base64.NO_WRAP)));               
			params.put("signature",MD5.getMD5("GET"+"/allGame/login.do"+timestamp)); 
		} catch (UnsupportedEncodingException e) {
			VelritoLog.e(TAG, "userLogin UnsupportedEncodingException e =" + e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e) {
			VelritoLog.e(TAG, "userLogin e =" + e.getMessage());
			e.printStackTrace();
		}
		// Uses the three-argument getJsonRequest, passing params without a separate headers map.
		this.getJsonRequest("http://mobile.game-portal.example/allGame.do?method=anLogin", 
				VelritoConfig.VELRITO_LOGIN_TYPE, params);
	}
}
