/*
 * Binds a guest account to a username and password, and on success updates the shared platform
 * user with the new identity. userBind sends the password Base64-encoded but signs over the plain
 * password together with the caller's key, device id, game code and username. jsonRequestHandle
 * always records code, and for 10000 writes userid, sessionid and state "0" into the user from
 * VelritoBasePlatform.getInstance() and places that same object in the map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定账号action
 * 
 */
public class VelritoBindAction extends JsonRequestAction {
	public VelritoBindAction(Context context){
		super(context);
	}
	
	@Override
	public void requestBefore() {
		
	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestId) {
		map = getEmptyMap();
		int code=jsonObject.optInt("code");
		map.put("code", code);
		// Only 10000 changes the user, and the object is changed in place, so any holder of the
		// platform user sees the new login id and session id without a reload.
		if (jsonObject.optInt("code") == 10000) {
			VelritoUser user=VelritoBasePlatform.getInstance().getUser();
			user.setLoginId(jsonObject.optString("userid"));
			user.setSessionid(jsonObject.optString("sessionid"));
			user.setState("0");
			map.put("user", user);
		}
	}
	
	@Override
	public void requestFailHandle(VolleyError error,int requestId) {
		map = getEmptyMap();
		map.put("code",404);
		
	}
	
	//绑定游戏账号
	public void userBind(String username,String password,String uid,String androidMachineID,String key){
		String URL="https://mobile.sdkplatform.example/guessLogin.do?method=guessBind";
		// NO_WRAP keeps the encoded password on one line with no trailing newline.
		String encodedPassword = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("gamecode", "DUKR");
		params.put("username", username);
		params.put("password", encodedPassword);
		params.put("uid", uid+"");
		params.put("machineid", androidMachineID);
		params.put("mobilefrom", "android");
		// 签名使用原始密码
		String signature =key+"GET/allGame/login.do"+androidMachineID+""+"DUKR"+""+username+""+password;
		params.put("signature", MD5.getMD5(signature));
		
		getJsonRequest(URL, VelritoConfig.VELRITO_GUEST_BIND_TYPE, null, params);
	}
}
