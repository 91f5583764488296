/*
 * Sends password-recovery and password-change requests and turns their replies into the inherited
 * result map. forgetPassSubmit sends a form whose text reply reaches stringRequestHandle, which
 * replaces the map with the code cut out of that text. resetPassword sends a signed request whose
 * JSON reply reaches jsonRequestHandle, which adds a localized message to the current map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.trade.util.MD5;
import com.velrito.view.ResLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoForgetPassAction extends StringRequestAction{
	private static final String TAG = "VelritoForgetPassAction";

	public VelritoForgetPassAction(Context context) {
		super(context);
		
	}

	/**
	 * Cuts from the first "{" to the first "}" inclusive, so a reply like cb({"code":"1000"})
	 * parses as {"code":"1000"}. A reply with no braces makes substring throw
	 * StringIndexOutOfBoundsException and yields code 404. Callers therefore see a String code on
	 * success but the Integer 404 on failure.
	 */
	private Map<String, Object> getResponseToMap(String res) {
		Map<String,Object> map = new HashMap<String,Object>();
    	JSONObject jsonobject = null;  
    	try {     
    		String str = res.substring(res.indexOf("{"),res.indexOf("}")+1);
    		jsonobject = new JSONObject(str);  
    		VelritoLog.i(TAG, jsonobject.getString("code"));
    		map.put("code", jsonobject.getString("code"));
    	} catch (JSONException | StringIndexOutOfBoundsException e) {          
    		e.printStackTrace();  
    		map.put("code", 404);
    	}
    	return map;
	}
	/**
	 * 找回密码功能
	 * @param useName 用户名或邮箱
	 */
	public void forgetPassSubmit(String useName){
		Map<String,String> params = new HashMap<String,String>();
		params.put("username", useName);
		params.put("email",useName); 
		params.put("isVerifyUsed", "isVerifyUsed");
		this.getStringRequest("http://apps.game-portal.example/GameAccess/Login/forget_password_mobile.jsp", 
				VelritoConfig.VELRITO_FORGET_PASSWORD_TYPE, null, params);
	}
	@Override
	public void requestBefore() {
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {
		// Adds to the current map rather than replacing it, so keys from an earlier reply stay
		// alongside errorMsg and code.
		map.put("errorMsg", error.getMessage());
		map.put("code", 404);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		try { 
			int code = response.getInt("code");
			String msg = "";
			// Codes 1000, 1004, 1005 and 1006 each have their own string resource, named by
			// appending the number, e.g. eff_change_password_1004; any other code gets the shared
			// eff_change_password_other text.
			switch (code) {//解析错误码对照表
			case 1000:
			case 1004:
			case 1005:
			case 1006:
				msg = ResLoader.getString(context, "eff_change_password_"+code);
				break;

			default:
				msg = ResLoader.getString(context, "eff_change_password_other");
				break;
			}
			// Only msg is written here; a missing or non-integer code throws before this line and
			// leaves the map untouched.
			map.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void stringRequestHandle(String response, int requestCode) {
		// Replaces the whole map, so an earlier msg or errorMsg is gone after a text reply.
		map = getResponseToMap(response);
	}
	
	public void resetPassword(String uid,String upwd,String newPassword)
	{
		Map<String, String> params = new HashMap<String, String>();  
		Map<String, String> headers = new HashMap<String, String>();  
		// One timestamp feeds both the header and the signature, so the two always carry the same
		// value.
		String timestamp = System.currentTimeMillis() + "";
		params.put("newPassword",newPassword);
		headers.put("timestamp",timestamp); 
		headers.put("Authorization",VelritoBase64.encode((uid+":"+upwd).getBytes()));
		// Signs method, path, body and timestamp joined with no separators, e.g.
		// POST/allGame/changePwd.donewPassword=abc123 followed by the millisecond timestamp;
		// changing the sent parameters means changing this string too.
		headers.put("signature",MD5.getMD5("POST"+"/allGame/changePwd.do"+"newPassword="+newPassword + timestamp)); 
		
		this.getJsonRequest("http://mobile.game-portal.example/allGame.do?method=changePwd", 
				VelritoConfig.VELRITO_CHANGE_PASSWORD_TYPE, headers, params);
	}

}
