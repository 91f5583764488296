/*
 * Sends one ad-usage report for a device and turns the plain-text reply into a result code in the
 * inherited map. sendAdAction posts the device id, a fixed game code and the platform under the
 * VELRITO_AD_TYPE request id. stringRequestHandle then records 1000 with the raw body, or 1001
 * when the body is null or empty, and requestFailHandle records 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;

import java.util.HashMap;
import java.util.Map;

public class VelritoAdAction extends StringRequestAction {

	public VelritoAdAction(Context context){
		super(context);
	}
	@Override
	public void requestBefore() {
		

	}

	@Override
	public void stringRequestHandle(String response, int requestId) {
		map = getEmptyMap();
		if(response==null||response.equals("")){
			map.put("code", 1001);
		}else{
			map.put("code", 1000);
			map.put("response", response);
		}
	
	}
	
	@Override
	public void requestFailHandle(VolleyError error, int requestId) {
		map.put("code", 404);
	}
		public void sendAdAction(String ad_androidID){
		Map<String,Object>params=new HashMap<String, Object>();
		String url="http://madv.sdkplatform.example/mobileAdv.do?method=mobile_adv_saveuse";
		params.put("machineid", ad_androidID);
		params.put("gamecode", "DUKR");
		params.put("advfrom", "android");
		getStringRequest(url, VelritoConfig.VELRITO_AD_TYPE, null, params);
	}
}
