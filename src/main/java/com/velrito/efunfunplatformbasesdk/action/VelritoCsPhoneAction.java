/*
 * Fetches the customer-service phone list and turns it into VelritoCsPhoneInfo entries. getCsPhone
 * sends a request with no parameters under VELRITO_CS_PHONE_TYPE. jsonRequestHandle keeps entries
 * only when code is "91000", and requestFailHandle stores 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CsPhoneAction(电话Action)
 *
 */
public class VelritoCsPhoneAction extends JsonRequestAction {

	public VelritoCsPhoneAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestId) {
		map = getEmptyMap();
		VelritoLog.e("VelritoCsPhoneAction",jsonObject.toString());
		String code=jsonObject.optString("code");
		// On success the code itself is never put into the map, and a reply with any other code
		// leaves the map empty.
		if("91000".equals(code)){
			List<VelritoCsPhoneInfo> list= new ArrayList<VelritoCsPhoneInfo>();
			try {
				JSONArray array=jsonObject.getJSONArray("phoneArr");
				// cslist is stored only for a non-empty array, so an empty phoneArr gives no
				// cslist key; a missing phoneArr throws JSONException, which is only printed.
				if(array!=null&&array.length()>0){
					for(int i=0;i<array.length();i++){
						VelritoCsPhoneInfo phoneInfo=new VelritoCsPhoneInfo();
						// Each entry's number becomes the phone number and its name becomes the
						// area.
						phoneInfo.setPhoneNumner(array.optJSONObject(i).optString("number"));
						phoneInfo.setArea(array.optJSONObject(i).optString("name"));
						list.add(phoneInfo);
					}
					map.put("cslist", list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestId) {
		map = getEmptyMap();
		map.put("code", 404);
	}
	
	/**
	 * 获取Cs电话
	 */
	public void getCsPhone(){
		String url="http://mapps.sdkplatform.example/interface/csphone/getCsPhone.jsp";
		getJsonRequest(url, VelritoConfig.VELRITO_CS_PHONE_TYPE, null, null);
	}

}
