/*
 * Fetches the payment-item list for a user and server and converts the JSON reply into
 * ObvaNiaEntry objects in the inherited map. getPayList builds the query URL including the
 * device's network type; jsonRequestHandle or requestFailHandle then replaces the map, and callers
 * read code and, on success, payitem.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelritoGetPayListAction extends JsonRequestAction {
	public VelritoGetPayListAction(Context ctx) {
		super(ctx);
	}

	public void getPayList(String gamecode,String userid,String servercode){
		// The gamecode query value is the literal DUKR; network type, userid and servercode are
		// the parts taken from the call.
		String url = "http://egdc.game-portal.example/jsp/andMgLang.jsp?gamecode=DUKR&wireless="+ VelritoSDKUtil.checkNetworkType(context)+"&userid="+userid+"&servercode="+servercode;
		this.getJsonRequest(url, VelritoConfig.VELRITO_PAYLIST_TYPE,null);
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
		VelritoLog.e("response",response.toString());
		map = getEmptyMap();
		String code = response.optString("code");
		// Only code 91000 builds a list; for any other code, or when infoArr is absent, the map
		// ends up holding just code.
		if("91000".equals(code)){
			List<ObvaNiaEntry> payItems = new ArrayList<ObvaNiaEntry>();
			if(response.has("infoArr")){
				try {
					JSONArray infoArr = response.getJSONArray("infoArr");
					for(int i=0;i<infoArr.length();i++)
					{
						ObvaNiaEntry item = new ObvaNiaEntry();
						item.setType(0);
						item.setGold_code(infoArr.getJSONObject(i).optString("goldcode"));
						item.setLanguage("KO_KR");
						item.setPic_url(infoArr.getJSONObject(i).optString("goldpic_url"));
						item.setSkip_url(infoArr.getJSONObject(i).optString("gold_url"));
						item.setAreacode(infoArr.getJSONObject(i).optString("areacode"));
						// Entries equal under ObvaNiaEntry's equals are added once, so a repeated
						// server entry does not show twice.
						if(!payItems.contains(item))
						{
							payItems.add(item);
						}
					}
					// Advert entries, typed 1, are read only inside the infoArr branch, so a reply
					// that has infoAdvArr but no infoArr yields no list at all.
					if(response.has("infoAdvArr")){
						VelritoLog.e("infoAdvArr","infoAdvArr");
						JSONArray infoAdvArr = response.getJSONArray("infoAdvArr");
						for(int i=0;i<infoAdvArr.length();i++)
						{
							ObvaNiaEntry item = new ObvaNiaEntry();
							item.setType(1);
							item.setGold_code(infoAdvArr.getJSONObject(i).optString("pic_info"));
							item.setLanguage("KO_KR");
							item.setPic_url(infoAdvArr.getJSONObject(i).optString("pic_url"));
							VelritoLog.e("pic_url",item.getPic_url());
							item.setSkip_url(infoAdvArr.getJSONObject(i).optString("adv_url"));
							if(!payItems.contains(item))
							{
								payItems.add(item);
							}
						}
					}
					map.put("payitem",payItems);

				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed element throws away every entry gathered so far and stores null
					// under payitem.
					map.put("payitem", null);
				}
			}
		}
		// optString returns an empty string when code is missing, so code here is always a String,
		// unlike the Integer 404 set on failure.
		map.put("code",response.optString("code"));
	}
}
