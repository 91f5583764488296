/*
 * Submits a customer-service question and maps the reply code to a localized message. sendQuestion
 * reads game, server, role and user fields from the platform's current VelritoCSUser, so that user
 * must be set before the call. The reply arrives as text in stringRequestHandle, which extracts a
 * JSON object from it and fills the inherited map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoOnlineCSAction extends StringRequestAction{

	private final String TAG = "VelritoOnlineCSAction";
	
	public VelritoOnlineCSAction(Context ctx) {
		super(ctx);
	}
	
	public void sendQuestion(String qeustionTitle,String question, String type)
	{
		
		VelritoCSUser user = VelritoBasePlatform.getInstance().getCsuser();
		String gameName = user.getGameName();
		String serverName = user.getServerName();
		String roleName = user.getRoleName();
		String userid = user.getUserId();
		
		
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("type",type);
		params.put("gname",gameName);
		params.put("sname",serverName);
		params.put("grole", roleName); 
		params.put("title", qeustionTitle); 
		params.put("content", question);
		params.put("coop", "android");
		params.put("userid", userid);
		params.put("gamecode", user.getGameCode()); 
		params.put("servercode", user.getServerCode()); 
		this.getStringRequest("http://csapps.game-portal.example/question/gameQuestion.do?method=js_questionMobile",
				VelritoConfig.VELRITO_SUBMIT_QUESTION, null, params);
	}

	@Override
	public void requestBefore() {
		
	}

	/**
	 * Network failures are not recorded, so the map keeps its earlier contents.
	 */
	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {
		
	}

	@Override
	public void stringRequestHandle(String response, int requestCode) {
		int code;
		try {
			// Takes the text from the first { up to, not including, the last ) and appends }, so a
			// reply such as cb({"code":4900) becomes {"code":4900}. A reply without { or ) throws
			// here and is only logged.
			String codeStr = response.substring(response.indexOf("{"),response.lastIndexOf(")"));
			JSONObject json = new JSONObject(codeStr+"}");
			code = json.getInt("code");
			// The map is replaced only after parsing succeeds, so a failed parse leaves the
			// previous results in place.
			map = getEmptyMap();
			// Codes 4900, 1010, 4901 and 4902 each pick a string resource looked up by name at run
			// time; other codes store no message, only code.
			switch (code) {
			case 4900:
				map.put("message", context.getString(context.getResources().getIdentifier("eff_send_question_success", "string", context.getPackageName())));
				break;
			case 1010:
				map.put("message", context.getString(context.getResources().getIdentifier("eff_send_question_user_error", "string", context.getPackageName())));
				break;
			case 4901:
				map.put("message", context.getString(context.getResources().getIdentifier("eff_send_question_parameter_error", "string", context.getPackageName())));
				break;
			case 4902:
				map.put("message", context.getString(context.getResources().getIdentifier("eff_send_question_error", "string", context.getPackageName())));
				break;

			default:
				break;
			}
			map.put("code", code);
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException="+e.getLocalizedMessage());
		}catch(Exception e){
			VelritoLog.e(TAG, "Exception="+e.getLocalizedMessage());
		}
		
	}

}
