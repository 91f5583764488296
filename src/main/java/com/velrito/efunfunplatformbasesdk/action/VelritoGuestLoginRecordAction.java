/*
 * Records a guest login on the server, then saves an account-recovery image and completes the
 * login. getGuestLoginRecord sends the signed record request; on success jsonRequestSuccess parses
 * the reply, hands the returned id and password with a drawable to VelritoBitmapUtil to save, then
 * shows a dialog or a toast. Each path, including a failed request, ends in saveLoginInfo with the
 * stored user and loginType, so setVelritoUser and setLoginType must be called before the request.
 * The context must be a VelritoLoginActivity, since the success path casts it to one.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 记录游客登陆，并保存账号找回图片
**/
public class VelritoGuestLoginRecordAction extends JsonRequestAction {
	private static final String TAG = "GuestLoginRecordAction";
	
	/**
	 * Held until the reply arrives and then passed to saveLoginInfo; stays null if its setter was
	 * never called.
	 */
	private String loginType;
	private VelritoUser user;

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setVelritoUser(VelritoUser user) {
		this.user = user;
	}
	
	public VelritoGuestLoginRecordAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {
		// A failed record request still completes the login, just without a recovery image.
		VelritoBasePlatform.getInstance().saveLoginInfo(context,user,false,loginType);
	}

	@Override
	public void stringRequestSuccess(String response, int requestCode) {
		VelritoLog.e("VelritoGuestLoginRecord", "Error:"+response.toString());
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {}
	
	/**
	 * Replaces the map and fills it from the reply: code 1000 adds uid, pwd, message and code, any
	 * other code only code and message. A missing key throws and is swallowed, keeping what was
	 * put before it, so uid and pwd can be null when the image is saved.
	 */
	private Map<String, Object> getData(JSONObject response){
		map = getEmptyMap();
		try {
			String code = response.getString("code");
			if("1000".equals(code)){
				map.put("uid", response.getString("id"));
				map.put("message", response.getString("message"));
				map.put("pwd", response.getString("pwd"));
				map.put("code", response.getString("code"));
			}else{
				map.put("code", response.getString("code"));
				map.put("message", response.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public void jsonRequestSuccess(JSONObject response, int requestCode) {
		// The drawable is found by name at run time, so eff_guest_login_record must exist in the
		// host app's package. The save helper's result is compared with the has_exception marker:
		// on a match only a toast is shown, otherwise a dialog confirms the image was saved.
		VelritoLog.i("Record Guest Login:", "requrn msg:"+response.toString());
		// 获得返回字段信息
		Map<String,Object> data = getData(response);// code
		// 生成图片
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("eff_guest_login_record", "drawable", context.getPackageName()));
		// 保存到相册
		String savePath = VelritoBitmapUtil.saveIdRecoveryBitmap(context, bitmap,(String)data.get("uid"), (String)data.get("pwd"));
		// 0. 关闭Loading
		((VelritoLoginActivity)context).myDisLoading();
		// 1. 图片保存成功，登陆成功回调
		if(!savePath.equals("has_exception")){ 
			// 弹出提醒框
			new AlertDialog.Builder(context).setPositiveButton(context.getString(context.getResources().getIdentifier("eff_find_back_picture_have_save", "string", context.getPackageName())), 
					 new DialogInterface.OnClickListener() {
							// The OK button and cancelling the dialog, e.g. with Back, do the same
							// thing, so the login goes on however the dialog is closed.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								((VelritoLoginActivity)context).showLoading();
								// 发送登陆成功回调
								VelritoBasePlatform.getInstance().saveLoginInfo(context,user,false,loginType);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							((VelritoLoginActivity) context).showLoading();
							// 发送登陆成功回调
							VelritoBasePlatform.getInstance().saveLoginInfo(context,user,false,loginType);
						}
					}).show();
		}else{ // 2. 图片保存失败，忽略此错误
			// 发送登陆成功回调
			VelritoBasePlatform.getInstance().saveLoginInfo(context,user,false,loginType);
			// Toast提示错误，打印错误
			VelritoLog.e("VelritoGuestLoginRecordAction", savePath);
			((VelritoLoginActivity)context).showToast(((VelritoLoginActivity)context).getResString("eff_find_back_save_img_fail"));
		}
	}

	/**
	 * 记录游客登陆接口
	 * @param uid 玩家id
	 * @param machineid 手机标志
	 */
	public void getGuestLoginRecord(String uid,String machineid){
		// The signature is MD5 of machineid, userid, the DUKR game code and a fixed suffix, joined
		// with no separators in that order; it has to match the values sent in params.
		Map<String,String> params = new HashMap<String,String>();
		params.put("machineid", machineid);
		params.put("userid",uid);      
		params.put("gameCode","DUKR");
		String signature = MD5.getMD5(machineid+uid+"DUKR"+"YOUR_SIGNATURE_SALT");
		params.put("signature",  signature);
		VelritoLog.i("GuessLoginRecord", "signature:"+signature);
		this.getJsonRequest("http://mobile.game-portal.example/mebileRecord.do?method=touristLoginRecord", 
				VelritoConfig.VELRITO_GUEST_LOGIN_RECORD_TYPE, null, params);
	}
}
