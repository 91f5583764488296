/*
 * Binds a guest uid to a chosen name and password. tryPlayFindback posts the uid, name, Base64
 * password, repeat password, mcid and game code with an MD5 sign parameter, and remembers the name
 * in a field. jsonRequestHandle builds the result with getJsonToMap and adds that name under
 * uname.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.trade.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoTryPlayFindbackAction extends JsonRequestAction {

	private static final String TAG = "TryPlayFindBackAction";

	/**
	 * tryPlayFindback sets this before sending, and jsonRequestHandle reads it later. A second
	 * call on the same instance before the reply arrives therefore changes the name attached to
	 * the first reply.
	 */
	private String uname;

	public VelritoTryPlayFindbackAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {

	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestCode) {
		map = this.getJsonToMap(jsonObject);
		map.put("uname", uname);
	}

	/**
	 * 将返回结果转换为 Map，code 为 10008 时附带 userName
	 * 
	 * @param jsonObject
	 */
	public Map<String, Object> getJsonToMap(JSONObject jsonObject) {
		Map<String, Object> cMap = new HashMap<String, Object>();
		// getString throws when code or message is missing; the exception is caught, and the map
		// is returned with only the keys added before it.
		try {
			cMap.put("code", jsonObject.getString("code"));
			cMap.put("msg", jsonObject.getString("message"));
			String mcode = (String) cMap.get("code");
			if (mcode.equals("10008"))
				cMap.put("userName", jsonObject.getString("userName"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cMap;
	}

	public void tryPlayFindback(String uid, String uname, String pwd,
			String repwd, String mcid) {
		Map<String, String> params = new HashMap<String, String>();

		String url = "http://api.gameportal.example/guessLogin.do?method=demoUserLogin";

		params.put("uid", uid);// 游客 uid
		params.put("repwd", repwd);// 二次密码
		params.put("uname", uname);// 绑定名称
		params.put("pwd", VelritoBase64.encode(pwd.getBytes()));// 绑定密码
		params.put("mcid", mcid);
		params.put("gc", "DUKR");// 游戏编号

		this.uname = uname;

		// The sign text is "#demoUserLogin#" followed by uid, repwd, uname, pwd as passed in (not
		// its Base64 form), then mcid. For example, 7, a, b, c and d give "#demoUserLogin#7abcd".
		StringBuffer bf = new StringBuffer();
		bf.append("#").append("demoUserLogin").append("#");
		bf.append(uid).append(repwd).append(uname).append(pwd).append(mcid);

		params.put("sign", MD5.getMD5(bf.toString()));

		this.getJsonRequest(url, VelritoConfig.VELRITO_GUEST_TRYPLAY_FINDBACK,
				null, params);

	}

}
