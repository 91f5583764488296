/*
 * Runs a full-screen account registration form. The header, name, password and confirm-password
 * views are sized and placed as fractions of the screen by setLandScape or setVertical, and the
 * submit view gets its click listener only there. velritoReg checks the inputs locally, then shows
 * loading and passes the name and password to the injected VelritoRegAction. requestSuccess and
 * requestFail handle the outcome: success sends a tracking event and saves the returned user with
 * the stored login type, while failures dismiss loading and show a message. The back button and
 * the back key both reopen VelritoLoginActivity with the same login type and finish this screen.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoRegAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;
import java.util.regex.Pattern;

/**
 *	注册视图
 */
@SuppressWarnings("deprecation")
@ContentViewInject(defType="layout",name="velrito_reg")
public class VelritoRegActivity extends VelritoBaseView implements
		View.OnClickListener {
	
	//返回按钮
	@ViewInject(defType="id", name="velrito_header_back", onClick="onClick")
	private Button back;
	
	//提交
	@ViewInject(defType="id", name="eff_submit")
	private TextView submit;
	
	@ViewInject(defType="id", name="velrito_header_logo")
	private ImageView logo;
	
	@ViewInject(defType="id", name="eff_top")
	private RelativeLayout top;
	
	@ViewInject(name="velrito_reg_title")
	private TextView title;
	
	@ViewInject(defType="id", name="eff_reg_name")
	private LinearLayout name;
	
	@ViewInject(defType="id", name="eff_reg_name_text")
	private TextView nameText;
	
	@ViewInject(defType="id", name="eff_reg_input_name")
	private EditText inputName;
	
	
	@ViewInject(defType="id", name="eff_reg_password")
	private LinearLayout pw;
	
	@ViewInject(defType="id", name="eff_reg_pw_text")
	private TextView pwText;
	
	@ViewInject(defType="id", name="eff_reg_input_pw")
	private EditText inputPw;
	
	@ViewInject(defType="id", name="eff_reg_confirm_password")
	private LinearLayout conpw;
	
	@ViewInject(defType="id", name="eff_reg_conpw_text")
	private TextView conpwText;
	
	@ViewInject(defType="id", name="eff_reg_input_conpw")
	private EditText inputConPw;
	
	@ActionInject
	private VelritoRegAction action;
	
	/**
	 * Login type read from the launching intent's "logintype" extra; it stays null if the extra is
	 * absent and is passed on unchanged to go2LoginPage and saveLoginInfo.
	 */
	private String loginType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginType = this.getIntent().getStringExtra("logintype");
	}

	@Override
	public void init() {
		super.init();
		
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		// In landscape, sizes are fractions of the screen and text sizes below are raw pixels
		// scaled by screen height, e.g. submit text is 0.06944445 × 720 ≈ 50 px on a
		// 720-pixel-high screen.
		su.setViewLayoutParams(top, 1f, 0.14583333F);
		su.setViewLayoutParams(back, 0.140625F, 0.06944445F);
		su.setViewLayoutParams(logo, 0.1171875F, 0.10694444F);
		su.setViewLayoutParams(title, 1f, 0.11666667F);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112F * su.getScreenHeight());
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112F * su.getScreenHeight());
		su.setViewLayoutParams(name, 0.8125F, 0.097222224F);
		su.setViewLayoutParams(pw, 0.8125F, 0.097222224F);
		su.setViewLayoutParams(conpw, 0.8125F, 0.097222224F);
		su.setViewLayoutParams(submit, 0.8125F, 0.097222224F);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556F * su.getScreenHeight());
		pwText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556F * su.getScreenHeight());
		conpwText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556F * su.getScreenHeight());
		inputName.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.041666668F);
		inputPw.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.041666668F);
		inputConPw.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.041666668F);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445F * su.getScreenHeight());
		
		// The new params are built from the view's current ones, so they keep its current width
		// and height; only the top and left margins are then set, e.g. leftMargin = (int)(1280 ×
		// 0.09375) = 120 px on a 1280-pixel-wide screen.
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(name.getLayoutParams());
		nameParams.topMargin = (int) (0.31944445F * su.getScreenHeight());
		nameParams.leftMargin = (int) (su.getScreenWidth() * 0.09375F);
		name.setLayoutParams(nameParams);
		
		RelativeLayout.LayoutParams pwParams = new RelativeLayout.LayoutParams(pw.getLayoutParams());
		pwParams.topMargin = (int) (0.44444445F * su.getScreenHeight());
		pwParams.leftMargin = (int) (su.getScreenWidth() * 0.09375F);
		pw.setLayoutParams(pwParams);
		
		RelativeLayout.LayoutParams conpwParams = new RelativeLayout.LayoutParams(conpw.getLayoutParams());
		conpwParams.topMargin = (int) (0.5694444F * su.getScreenHeight());
		conpwParams.leftMargin = (int) (su.getScreenWidth() * 0.09375F);
		conpw.setLayoutParams(conpwParams);
		
		RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(submit.getLayoutParams());
		submitParams.topMargin = (int) (0.7361111F * su.getScreenHeight());
		submitParams.leftMargin = (int) (su.getScreenWidth() * 0.09375F);
		submit.setLayoutParams(submitParams);
		
		// The submit view gets its click listener only here and in setVertical, so it does not
		// respond until one of the two layout methods has run; back is wired through its
		// annotation instead.
		submit.setOnClickListener(this);
	}
	
	@Override
	public void setVertical() {
		super.setVertical();
		// In portrait, text sizes scale with screen width rather than height, while top margins
		// still use height, e.g. the password row's top margin is (int)(0.28125 × 1280) = 360 px.
		su.setViewLayoutParams(top, 1f, 0.0828125F);
		su.setViewLayoutParams(back, 0.25F, 0.0390625F);
		su.setViewLayoutParams(logo, 0.21111111F, 0.0609375F);
		su.setViewLayoutParams(title, 1f, 0.065625F);
		su.setViewLayoutParams(name, 0.9444444F, 0.0625F);
		su.setViewLayoutParams(pw, 0.9444444F, 0.0625F);
		su.setViewLayoutParams(conpw, 0.9444444F, 0.0625F);
		su.setViewLayoutParams(submit, 0.9444444F, 0.0625F);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556F * su.getScreenWidth());
		pwText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556F * su.getScreenWidth());
		conpwText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556F * su.getScreenWidth());
		inputName.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.041666668F);
		inputPw.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.041666668F);
		inputConPw.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.041666668F);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445F * su.getScreenWidth());
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112F * su.getScreenWidth());
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112F * su.getScreenWidth());
		
		
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(name.getLayoutParams());
		nameParams.topMargin = (int) (0.2078125F * su.getScreenHeight());
		nameParams.leftMargin = (int) (su.getScreenWidth() * 0.027777778F);
		name.setLayoutParams(nameParams);
		
		RelativeLayout.LayoutParams pwParams = new RelativeLayout.LayoutParams(pw.getLayoutParams());
		pwParams.topMargin = (int) (0.28125F * su.getScreenHeight());
		pwParams.leftMargin = (int) (su.getScreenWidth() * 0.027777778F);
		pw.setLayoutParams(pwParams);
		
		RelativeLayout.LayoutParams conpwParams = new RelativeLayout.LayoutParams(conpw.getLayoutParams());
		conpwParams.topMargin = (int) (0.359375F * su.getScreenHeight());
		conpwParams.leftMargin = (int) (su.getScreenWidth() * 0.027777778F);
		conpw.setLayoutParams(conpwParams);
		
		RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(submit.getLayoutParams());
		submitParams.topMargin = (int) (0.484375F * su.getScreenHeight());
		submitParams.leftMargin = (int) (su.getScreenWidth() * 0.027777778F);
		submit.setLayoutParams(submitParams);
		
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back starts the login screen before finishing this one.
		if (v == back) {
			go2LoginPage();
			this.finish();
		} else if(v == submit){
			velritoReg();
		} 
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is shown as a toast: empty name,
	 * empty password, empty confirmation, password under 6 or over 32 characters, then a name
	 * length outside 6 to 32. For example, a 5-character password with a 40-character name reports
	 * only the short password.
	 */
	public void velritoReg(){
		String name = inputName.getText().toString();
		String pw = inputPw.getText().toString();
		String conpw = inputConPw.getText().toString();
		if (TextUtils.isEmpty(name)) {
			this.showToast(getString("eff_reg_name_not_null"));
		} else if (TextUtils.isEmpty(pw)) {
			this.showToast(getString("eff_reg_pw_not_null"));
		} else if (TextUtils.isEmpty(conpw)) {
			this.showToast(getString("eff_reg_conpw_not_null"));
		} else if (pw.length() < 6) {
			this.showToast(getString("eff_reg_pw_little"));
		} else if (pw.length() > 32) {
			this.showToast(getString("eff_reg_pw_much"));
		} else if (name.length() < 6 || name.length() > 32) {
			this.showToast(getString("eff_reg_by_email_error"));
		} else {
			// A name holding both '@' and '.' is checked as an email; anything else, including
			// "abc@def" with no dot, is checked as an account name.
			if (name.contains("@")&&name.contains(".")) {
				if (!VelritoSDKUtil.validateEmail(name)) {
					this.showToast(getString("eff_reg_email_format_error"));
					return;
				}
			} else if (!VelritoSDKUtil.validateAccount(name)) {
				this.showToast(getString("eff_reg_account_format_error"));
				return;
			}
			// Password equality is tested only after the name passes its format check, and network
			// state is checked last, so an offline user still sees input errors first.
			if (!pw.equals(conpw)) {
				this.showToast(getString("eff_reg_conpw_error"));
			} else if (!VelritoSDKUtil.checkNetworkState(this)) {
				showAlertDialog();
			} else {
				// The loading shown here is dismissed in requestFail and in the non-success branch
				// of requestSuccess; the success branch does not dismiss it.
				showLoading();
				// The third argument is false here; VelritoRegBody passes its own isPhone flag in
				// the same position.
				action.userRegister(name, pw, false);
			}
		}
	}
	
	/**
	 * Resolves an id name in this app's package to its numeric resource id; getIdentifier returns
	 * 0 when no such id exists.
	 */
	public int getId(String idString) {
		return VelritoRegActivity.this.getResources().getIdentifier(idString,
				"id", getPackageName());
	}

	/**
	 * Looks up a string resource by name; an unknown name resolves to 0, and getString(0) throws
	 * Resources.NotFoundException.
	 */
	public String getString(String stringName) {
		return this.getString(this.getResources().getIdentifier(stringName,
				"string", getPackageName()));
	}
	
	@Override
	public void requestSuccess(Form form) {
		switch (form.getRequestType()) {
		case 2:// 注册请求
			Map<String, Object> data = form.getData();
			// Expects data to hold an Integer under "code"; a missing entry makes the intValue
			// call throw NullPointerException.
			int resultCode = ((Integer) data.get("code")).intValue();
			// 1000 表示成功
			if (1000 == resultCode) {
				
				// The tracking event is sent before the login is saved; the "userinfo" entry is
				// cast to VelritoUser and saved along with the login type received at launch.
				AppsFlyerLib.sendTrackingWithEvent(VelritoRegActivity.this, "registration", "");
				//登录SDK
				VelritoBasePlatform.getInstance().saveLoginInfo(VelritoRegActivity.this, (VelritoUser)data.get("userinfo"), false, loginType);
				
			} else {
				// On a non-success code the server-supplied "message" is shown and loading is
				// dismissed, leaving the form open for another try.
				showToast(data.get("message").toString());
				disLoading();
			}
			break;
		// Request types other than 2 are ignored.
		default:
			break;
		}
	}

	@Override
	public void requestFail(Form form) {
		// Loading is dismissed first; then a lost connection gets the alert dialog and any other
		// failure gets a generic network toast.
		disLoading();
		if (!VelritoSDKUtil.checkNetworkState(VelritoRegActivity.this)) {
			showAlertDialog();
		} else {
			showToast(this.getResString("velrito_network_fail"));
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reopens login and finishes this screen, and the event is still passed to
		// the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			go2LoginPage();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Carries the same "logintype" extra forward, so the login screen receives the value this
	 * screen was started with.
	 */
	private void go2LoginPage() {
		Intent it = new Intent(this, VelritoLoginActivity.class);
		it.putExtra("logintype", loginType);
		this.startActivity(it);
	}
	
	/**
	 * Returns true for strings made only of ASCII digits, and also for the empty string because
	 * the pattern allows zero digits; a null argument throws NullPointerException.
	 */
	public boolean isNumeric(String str){ 
		   Pattern pattern = Pattern.compile("[0-9]*"); 
		   return pattern.matcher(str).matches();    
	} 
}
