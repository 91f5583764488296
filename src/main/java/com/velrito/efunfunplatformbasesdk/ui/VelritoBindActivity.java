/*
 * Binds an account name and password to the login carried in the "userinfo" intent extra. The
 * submit view, or the IME go action on the confirm field, runs isInvalid, checks the network and
 * machine code, then calls the injected VelritoBindAction. Results come back through
 * VelritoBaseView.update into requestSuccess or requestFail. On code 10000 the bound user goes to
 * the bind listener, is saved as login info, and the bind state and account are stored on the
 * platform and on external storage. Depending on the "bindType" extra, a follow-up page may open
 * before the activity finishes.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoBindAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.Map;

@ContentViewInject(defType="layout",name="velrito_bind")
public class VelritoBindActivity extends VelritoBaseView{

	private String TAG = getClass().getSimpleName();
	@ViewInject(defType="id",name="eff_bind_back",onClick="onClick")
	private Button back;
	@ViewInject(name="eff_bind_title")
	private TextView title;
	@ViewInject(defType="id",name="eff_bind_submit",onClick="onClick")
	private TextView submit;
	@ViewInject(defType="id",name="eff_bind_top")
	private RelativeLayout top;
	@ActionInject
	private VelritoBindAction action;
	@ViewInject(defType="id",name="eff_bind_name_layout")
	private LinearLayout accountLayout;
	@ViewInject(defType="id",name="eff_bind_password_layout")
	private LinearLayout passwordLayout;
	@ViewInject(defType="id",name="eff_reg_confirm_password")
	private LinearLayout sec_passwordLayout;
	@ViewInject(name = "eff_bind_input_name")
	private EditText account;
	@ViewInject(name = "eff_bind_input_pw")
	private EditText password;
	@ViewInject(name = "eff_bind_input_conpw")
	private EditText sec_password;
	@ViewInject(name = "eff_bind_text_account")
	private TextView account_text;
	@ViewInject(name = "eff_bind_text_password")
	private TextView password_text;
	@ViewInject(name = "eff_bind_text_password_src")
	private TextView sec_password_text;
	
	/**
	 * Read in onCreate; its getLoginId() is sent with the bind request.
	 */
	private VelritoUser userInfo;
	
	/**
	 * Account text captured when the request is sent and saved on success; it is the raw field
	 * text, not trimmed.
	 */
	private String accountName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo=(VelritoUser) this.getIntent().getParcelableExtra("userinfo");
		// The IME go action on the confirm field submits just like the submit view; returning
		// false lets the default editor handling continue.
		sec_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					bindUser();
				}
				return false;
			}
		});
		
	}
	
	
	// Returns true when the input is invalid (a hint toast has been shown)
	private boolean isInvalid() {
		boolean invalid =true;
		String accountStr = account.getText().toString().trim();
		String passwordStr = password.getText().toString().trim();
		String sec_passwordStr=sec_password.getText().toString().trim();
		if (	accountStr == null
				|| accountStr.equals("") || accountStr.length() < 6
				|| accountStr.length() > 32) {
			showToast(getResString("eff_reg_account_format_hint"));
		} else if (accountStr.length() > 32) {
			showToast(getResString("eff_reg_input_name_email"));
		} else if (accountStr.contains("@") && accountStr.contains(".")) {
			if(!VelritoSDKUtil.validateEmail(accountStr)){
				showToast(getResString("eff_reg_email_format_error"));
			}else if (passwordStr.equals("") || passwordStr.length() < 6) {
				showToast(getResString("velrito_password_limit"));
			} else if (sec_passwordStr.equals("") || sec_passwordStr.length() < 6) {
				showToast(getResString("eff_reg_se_pw_limit"));
			} else if (!sec_passwordStr.equals(passwordStr)) {
				showToast(getResString("eff_reg_conpw_error"));
			} else {
				invalid = false;
			}
			
		} else if (VelritoSDKUtil.validateAccount(accountStr)) {
			if (passwordStr.equals("") || passwordStr.length() < 6) {
				showToast(getResString("velrito_password_limit"));
			} else if (sec_passwordStr.equals("") || sec_passwordStr.length() < 6) {
				showToast(getResString("eff_reg_se_pw_limit"));
			} else if (!sec_passwordStr.equals(passwordStr)) {
				showToast(getResString("eff_reg_conpw_error"));
			} else {
				invalid = false;
			}
		} else {
			showToast(getResString("eff_reg_account_format_error"));
		}
		return invalid;
	}
	
	private void bindUser(){
		if(!isInvalid()){
			// With no network the no-network alert is shown and nothing is sent.
			if(!VelritoSDKUtil.checkNetworkState(VelritoBindActivity.this)){
				showAlertDialog();
			}else{
				String  mac= VelritoSDKUtil.getMachineCode(VelritoBindActivity.this);
				// A null or empty machine code stops the bind with a toast.
				if(mac==null||"".equals(mac)){
					showToast(getResString("velrito_get_mac_fail"));
				}else{
					this.showLoading();
					accountName=account.getText().toString();
					// The loading dialog stays up until requestSuccess or requestFail dismisses
					// it. The account is sent untrimmed and the password trimmed, together with
					// the platform key.
					action.userBind(account.getText().toString(), password.getText().toString().trim(),userInfo.getLoginId(), mac, VelritoBasePlatform.getInstance().getKey());
				}
				
			}
		}
		
	}
	
	@Override
	public void requestSuccess(Form form) {
		this.disLoading();
		// Only request type 4 is handled; other types just dismiss the loading dialog. The cast
		// requires the "code" entry to be an Integer.
		if(form.getRequestType()==4){
			Map<String, Object> data = form.getData();
			int code = (Integer) data.get("code");
			if(code==10000){
				showToast(this.getResString("eff_bind_suc"));
				VelritoUser user = (VelritoUser) data.get("user");
				// The bind listener, when one is set, gets the bound user; saving login data and
				// finishing follow either way.
				if(VelritoBasePlatform.getInstance().getBindListener()!=null){
					VelritoBasePlatform.getInstance().getBindListener().onBindResult(user);
				}
				VelritoBasePlatform.getInstance().saveLoginInfo(this, user, true, "");
				
				// The bind state and the account captured in bindUser are recorded on the platform
				// for this context.
				VelritoBasePlatform.getInstance().setIsBindState(this, true);
				VelritoBasePlatform.getInstance().setBindAccount(this, accountName);
				
				if(FileUtil.isSdCardAvailable()){
					 try {
						// Bind state and account are also written to external storage under
						// velrito/DUKR; failures there are only printed.
						String isBindState_folder = FileUtil.getSdCardPath()+"/velrito/"+"DUKR";		
						String bindAccount_file = "bindAccount_file.db";
						String isBindState_file = "isBindState_file.db";
						FileUtil.writeFile(isBindState_folder, isBindState_file, "true");
						FileUtil.writeFile(isBindState_folder, bindAccount_file, accountName);
						
						//保存一张绑定图片
						Bitmap bindBitmap = BitmapFactory.decodeResource(getResources(), getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save"));
						// Saves a drawable, decoded by name, as an image tied to the account; the
						// returned path is only logged.
						String bindPath = VelritoBitmapUtil.saveVelritoCountBitmap(VelritoBindActivity.this,bindBitmap,accountName);
						
						VelritoLog.e(TAG, "save bind info : "+bindPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				
				Intent intent=this.getIntent();
				// bindType defaults to 0. Value 500 opens velritoCSCenter and 501 calls obvaNia,
				// each with the bound user, the "serverinfo" and "roleName" extras and the bind
				// listener. Any other value just finishes.
				int type=intent.getIntExtra("bindType", 0);
				if(type==500){
					VelritoBasePlatform.getInstance().velritoCSCenter(this,user,(VelritoServerInfo)intent.getParcelableExtra("serverinfo"),intent.getStringExtra("roleName"),VelritoBasePlatform.getInstance().getBindListener());
				}else if(type==501){
					VelritoBasePlatform.getInstance().obvaNia(VelritoBindActivity.this, user, (VelritoServerInfo)intent.getParcelableExtra("serverinfo"), intent.getStringExtra("roleName"), VelritoBasePlatform.getInstance().getBindListener(), VelritoBasePlatform.getInstance().getPageListener());
				}
				this.finish();
			}else if(code==10003){
				showToast(getResString("eff_bind_fail_10003"));
			}else if(code==10004){
				showToast(getResString("eff_bind_fail_10004"));
			}else if(code==10005){
				showToast(getResString("eff_bind_fail_10005"));
			}
			else{
				showToast(getResString("eff_bind_fail")+getResString("velrito_error_code")+code);
			}
		}
		
	}

	@Override
	public void requestFail(Form form) {
		// Any failed request shows the same network message and dismisses the loading dialog; no
		// retry is made.
		this.disLoading();
		showToast(this.getResString("velrito_network_fail"));
	}

	public void onClick(View v){
		if(v==back){
			this.finish();
		}
		if(v==submit){
			bindUser();
		}
	};
	
	@Override
	public void setLandScape() {
		// Landscape sizes text from the screen height: with 720px of height, titles get
		// 0.06944445*720 = 50px, inputs 0.041666668*720 = 30px and labels 0.055555556*720 = 40px.
		super.setLandScape();
		su.setViewLayoutParams(top, 1f, 0.14444445f);
		su.setViewLayoutParams(title, 1f, 0.11666667f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f*su.getScreenHeight());
		su.setViewLayoutParams(accountLayout, 0.8125f, 0.11666667f);
		su.setViewLayoutParams(passwordLayout, 0.8125f, 0.11666667f);
		su.setViewLayoutParams(sec_passwordLayout, 0.8125f, 0.11666667f);
		su.setViewLayoutParams(submit, 0.8125f, 0.097222224f);
		su.setViewLayoutMagin(accountLayout, 0.11666667f, 1);
		su.setViewLayoutMagin(passwordLayout, 0.027777778f, 1);
		su.setViewLayoutMagin(sec_passwordLayout, 0.033333335f, 1);
		su.setViewLayoutMagin(submit, 0.05f, 1);
		
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f*su.getScreenHeight());
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f*su.getScreenHeight());
		password.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.041666668f*su.getScreenHeight());
		account.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.041666668f*su.getScreenHeight());
		sec_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.041666668f*su.getScreenHeight());
		
		account_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f*su.getScreenHeight());
		password_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f*su.getScreenHeight());
		sec_password_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f*su.getScreenHeight());
	}
	
	@Override
	public void setVertical() {
		// Portrait applies the same text fractions to the width, so a 720-wide portrait screen
		// gives the same 50, 30 and 40 px as a 720-high landscape one. Unlike setLandScape, it
		// does not call super, whose base body is empty.
		su.setViewLayoutParams(top, 1f, 0.08125f);
		su.setViewLayoutParams(title, 1f, 0.065625f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f*su.getScreenWidth());
		su.setViewLayoutParams(accountLayout, 0.9444444f, 0.065625f);
		su.setViewLayoutParams(passwordLayout, 0.9444444f, 0.065625f);
		su.setViewLayoutParams(submit, 0.9444444f, 0.0625f);
		su.setViewLayoutParams(sec_passwordLayout, 0.9444444f, 0.065625f);
		su.setViewLayoutMagin(accountLayout, 0.065625f, 1);
		su.setViewLayoutMagin(sec_passwordLayout, 0.027777778f, 1);
		su.setViewLayoutMagin(passwordLayout, 0.027777778f, 1);
		su.setViewLayoutMagin(submit, 0.05f, 1);
		
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f*su.getScreenWidth());
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f*su.getScreenWidth());
		password.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.041666668f*su.getScreenWidth());
		account.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.041666668f*su.getScreenWidth());
		sec_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.041666668f*su.getScreenWidth());
		
		account_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f*su.getScreenWidth());
		password_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f*su.getScreenWidth());
		sec_password_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f*su.getScreenWidth());
	}
	
	
}
