/*
 * Shows the account login screen and sends the user down one of four sign-in paths: account and
 * password, guest by machine code, Facebook, or a separate Google screen. Each click path first
 * passes the privacy checkbox gate held in isCheck, then hands the work to an injected action
 * object whose results come back through requestSuccess or requestFail. Small state lives in three
 * places: the "velrito_user" preferences hold the account-name history, the "velrito" preferences
 * hold the checkbox, and files under filePath mirror the bind state, bind account and game name.
 * The Facebook path needs uiHelper, built in onCreate with the shared session callback, to be
 * forwarded through every lifecycle callback below.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestLoginAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestLoginRecordAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoLoginAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoPartnerLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The annotation names the layout resource for this screen; fields marked ViewInject and
 * ActionInject are never assigned in this class and are looked up by resource name or action type.
 */
@ContentViewInject(defType = "layout", name = "velrito_login_layout")
public class VelritoLoginActivity extends VelritoBaseView implements
		DialogInterface.OnClickListener {

	public final String TAG = "VelritoLoginAcitvity";

	/**
	 * Directory shared by the bind-state, bind-account and game-name files and by the saved
	 * account images; it is computed once, when the instance is constructed.
	 */
	public final String filePath = FileUtil.getSdCardPath() + "/velrito/"
			+ "DUKR";

	/**
	 * Runs account and password login through userLogin; its answer arrives in requestSuccess or
	 * requestFail.
	 */
	@ActionInject
	private VelritoLoginAction action;
	@ActionInject
	private VelritoGuestLoginAction guestAction;
	/**
	 * Used only in requestSuccess, when a user with state "1" still needs a guest record fetched
	 * by machine code.
	 */
	@ActionInject
	private VelritoGuestLoginRecordAction guestRecordAction;
	/**
	 * Sends the Facebook user id for partner login from the Graph request callback.
	 */
	@ActionInject
	private VelritoPartnerLoginAction partyAction;

	@ViewInject(defType = "id", name = "velrito_header_back")
	private Button backButton;
	@ViewInject(defType = "id", name = "velrito_header_logo")
	private ImageView logoView;
	@ViewInject(defType = "id", name = "velrito_login_title")
	private TextView titleView;
	@ViewInject(defType = "id", name = "velrito_login_header_root")
	private RelativeLayout headerLayout;
	@ViewInject(defType = "id", name = "velrito_login_content_layout")
	private LinearLayout contentLayout;
	@ViewInject(defType = "id", name = "velrito_login_account_layout")
	private LinearLayout accountLayout;
	@ViewInject(defType = "id", name = "velrito_login_account_text")
	private TextView accountText;
	@ViewInject(defType = "id", name = "velrito_login_auto_complete_text")
	private AutoCompleteTextView inputAccountText;
	@ViewInject(defType = "id", name = "velrito_login_password_layout")
	private LinearLayout passwordLayout;
	@ViewInject(defType = "id", name = "velrito_login_password_text")
	private TextView passwordText;
	@ViewInject(defType = "id", name = "velrito_login_input_password")
	private EditText inputPasswordText;
	@ViewInject(defType = "id", name = "velrito_login_forget_password", onClick = "onClick")
	private Button forgetPassword;
	@ViewInject(defType = "id", name = "velrito_login_submit", onClick = "onClick")
	private Button submitButton;
	@ViewInject(defType = "id", name = "velrito_login_guest_button", onClick = "onClick")
	private Button guestButton;
	@ViewInject(defType = "id", name = "velrito_login_user_layout")
	private LinearLayout userLayout;
	@ViewInject(defType = "id", name = "velrito_login_quick_text")
	private TextView quickText;
	@ViewInject(defType = "id", name = "velrito_login_regist", onClick = "onClick")
	private Button registerButton;
	@ViewInject(defType = "id", name = "velrito_login_down", onClick = "onClick")
	private ImageButton downButton;
	@ViewInject(defType = "id", name = "velrito_login_party_layout")
	private LinearLayout partyLayout;
	@ViewInject(defType = "id", name = "velrito_login_google_button", onClick = "onClick")
	private ImageButton googleButton;
	@ViewInject(defType = "id", name = "velrito_login_fb_button", onClick = "onClick")
	private ImageButton fbButton;

	@ViewInject(name = "velrito_login_layout")
	private LinearLayout velritoLoginLayout;

	/**
	 * Privacy checkbox; its value gates every click handler and the keyboard Go action.
	 */
	@ViewInject(name = "eff_private_check")
	private CheckBox eff_private_check;

	@ViewInject(name = "eff_private_url")
	private TextView eff_private_url;

	/**
	 * Comma-joined recent account names as last loaded by initAutoComplete; saveUserHistory reads
	 * its own local copy, so this field is not refreshed after a save.
	 */
	private String longhistory;

	private final String autoUseNameField = "userNameHistory";

	private final String VELRITO_USER = "velrito_user";

	/**
	 * Copied from the "logintype" intent extra and passed on to registration, the Google screen,
	 * the guest record fetch and saveLoginInfo.
	 */
	private String loginType;

	private SharedPreferences sp;

	/**
	 * Starts false and is assigned only in the checkbox listener, which also fires when init
	 * restores a saved true value.
	 */
	private boolean isCheck = false;

	private String loginRequest;// 识别三方登录请求类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is built with the same callback the session tracker uses, so session changes
		// from either source reach onSessionStateChange.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		loginType = getIntent().getStringExtra("logintype");
		// Loads the saved account names into the account field's suggestion list.
		initAutoComplete(inputAccountText);
		inputAccountText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Next only makes the password field focusable; returning false leaves the
						// keyboard's default handling in place.
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							inputPasswordText.setFocusable(true);
						}
						return false;
					}
				});
		inputPasswordText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Go on the password keyboard submits exactly as the submit button does,
						// checkbox check included.
						if (actionId == EditorInfo.IME_ACTION_GO) {
							velritoLogin();
						}
						return false;
					}
				});
	}

	/**
	 * Splitting an empty history yields one empty string, so the list then holds a single blank
	 * entry and the hint shows 0 instead of the array length. For example "bob,amy," splits into
	 * two names, because split drops the trailing empty field, and the hint shows 2.
	 */
	private void initAutoComplete(AutoCompleteTextView auto) {
		SharedPreferences sp = getSharedPreferences(VELRITO_USER,
				Context.MODE_PRIVATE);
		longhistory = sp.getString(autoUseNameField, "");
		String[] hisArrays = longhistory.split(",");
		// 用一个数组来存储ListItem
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, hisArrays);
		// A second adapter over a copy of the array replaces the first, and only the copy is bound
		// to the view.
		String[] activeArrays = new String[hisArrays.length];
		System.arraycopy(hisArrays, 0, activeArrays, 0, hisArrays.length);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, activeArrays);
		// 设置下拉高度
		auto.setDropDownHeight(250);
		// 数据适配
		auto.setAdapter(adapter);
		// 输入1个字符后开始提示
		auto.setThreshold(1);
		// 初始化显示
		if ("".equals(longhistory)) {
			auto.setCompletionHint(getResString("velrito_account_lately")
					+ 0 + getResString("velrito_account_record"));
		} else {
			auto.setCompletionHint(getResString("velrito_account_lately")
					+ hisArrays.length
					+ getResString("velrito_account_record"));
		}
	}

	/**
	 * Runs its body only when an intent is present: it pre-fills a name passed as "findback_name",
	 * hides the Google and back buttons, builds the privacy links and restores the checkbox.
	 */
	@Override
	public void init() {
		super.init();
		Intent intent;
		if ((intent = getIntent()) != null) {
			String name = intent.getStringExtra("findback_name");
			if (name != null && !"".equals(name)) {
				focusPass(name);
			}
			sp = getSharedPreferences("velrito", Context.MODE_PRIVATE);
			googleButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			String content = ResLoader.getString(this, "velrito_private_text");
			String url = ResLoader.getString(this, "velrito_private_url");
			SpannableString privateSpanString = new SpannableString(content);
			// Both spans open the same url, over characters 0 to 10 and 13 to 20 of the text; the
			// privacy text must be at least 21 characters long or setSpan throws
			// IndexOutOfBoundsException.
			privateSpanString.setSpan(new URLSpan(url), 0, 11,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			privateSpanString.setSpan(new URLSpan(url), 13, 21,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 设置文本在选中的情况下的链接文本
			eff_private_url.append(privateSpanString);
			// Without a LinkMovementMethod the URLSpans would not respond to taps.
			eff_private_url.setMovementMethod(new LinkMovementMethod());
			eff_private_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							isCheck = isChecked;
							// Each change is written with commit, which writes to storage before
							// returning.
							sp.edit().putBoolean("ischeck", isChecked).commit();
						}
					});
			// setChecked calls the listener only when the value differs from the current one, so a
			// saved true sets isCheck, while a saved false leaves the default false in place.
			eff_private_check.setChecked(sp.getBoolean("ischeck", false));
		}
	}

	/**
	 * Fills in the account name and moves focus to the password field; the keyboard is requested
	 * 500 ms later from a Timer thread.
	 */
	private void focusPass(String name) {
		inputAccountText.setText(name);
		inputPasswordText.setFocusableInTouchMode(true);
		inputPasswordText.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) inputPasswordText
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputPasswordText, 0);
			}
		}, 500);

	}

	private void check() {
		if (!isCheck) {
			showToast(ResLoader.getString(this, "velrito_private_check_msg"));
		}
	}

	/**
	 * Checks run in order: checkbox, non-empty trimmed account, non-empty trimmed password, then
	 * network. The name is added to history before the request is sent, so a login that later
	 * fails still records it.
	 */
	private void velritoLogin() {
		if (!isCheck) {
			showToast(ResLoader.getString(this, "velrito_private_check_msg"));
		} else {
			String loginAccount = inputAccountText.getText().toString().trim();
			String password = inputPasswordText.getText().toString().trim();
			if ("".equals(loginAccount)) {
				showToast(getResString("velrito_account_limit"));
			} else if ("".equals(password)) {
				showToast(getResString("velrito_password_limit"));
			} else {
				if (VelritoSDKUtil.checkNetworkState(this)) {
					saveUserHistory(inputAccountText);
					showLoading();
					action.userLogin(loginAccount, password);
				} else {
					showAlertDialog();
				}
			}
		}
	}

	/**
	 * Keeps a newest-first list of comma-terminated names, capped at ten. With ten entries
	 * "a,...,j," the final comma is dropped, the last remaining comma marks the start of "j", the
	 * prefix "a,...,i," is kept and the new name is put in front, giving ten again. Names already
	 * followed by a comma in the stored string are not added.
	 */
	private void saveUserHistory(AutoCompleteTextView actv) {
		String text = actv.getText().toString();
		SharedPreferences sp = getSharedPreferences(VELRITO_USER,
				Context.MODE_PRIVATE);
		String longhistory = sp.getString(autoUseNameField, "");
		String[] tmpHistory = longhistory.split(",");
		StringBuilder userNameHistory = null;
		if (!longhistory.contains(text + ",")) {
			if (tmpHistory.length >= 10) {
				String tmp = longhistory.substring(0, longhistory.length() - 1);
				int index = tmp.lastIndexOf(",");
				userNameHistory = new StringBuilder(longhistory.substring(0,
						index + 1));
			} else {
				userNameHistory = new StringBuilder(longhistory);
			}
			userNameHistory.insert(0, text + ",");
			sp.edit().putString(autoUseNameField, userNameHistory.toString())
					.commit();
		}
	}

	/**
	 * All buttons, including the dropdown arrow, forgot password and register, are blocked until
	 * the privacy box is ticked.
	 */
	public void onClick(View v) {
		if (!isCheck) {
			showToast(ResLoader.getString(this, "velrito_private_check_msg"));
		} else if (v == downButton) {
			inputAccountText.showDropDown();
		} else if (v == submitButton) {
			velritoLogin();
		} else if (v == guestButton) {
			guestLogin();
		} else if (v == googleButton) {
			if (VelritoSDKUtil.checkNetworkState(this)) {
				go2GoogleLogin();
			} else {
				showAlertDialog();
			}
		} else if (v == fbButton) {
			if (VelritoSDKUtil.checkNetworkState(this)) {
				loginFb();
			} else {
				showAlertDialog();
			}
		} else if (v == forgetPassword) {
			// Forgot password opens on top and keeps this screen on the back stack, while register
			// below passes loginType and finishes this screen.
			startActivity(new Intent(this, VelritoFindBackAccountActivity.class));
		} else if (v == registerButton) {
			Intent goIntent = new Intent(this, VelritoRegActivity.class);
			goIntent.putExtra("logintype", loginType);
			startActivity(goIntent);
			finish();
		}
	}

	@Override
	public void requestSuccess(Form form) {
		// One handler serves every injected action. A missing "code" entry throws
		// NullPointerException, and a non-numeric one throws NumberFormatException.
		Map maps = form.getData();
		int code = Integer.valueOf(maps.get("code").toString());
		// Codes 1000 and 10000 are both treated as success.
		if (code == 1000 || code == 10000) {
			VelritoUser userinfo = (VelritoUser) maps.get("userinfo");
			// A user with state "1" sends a "registration" tracking event. It also needs a machine
			// code, and it goes to the guest record fetch instead of saveLoginInfo when the
			// recovery image is missing or the stored game name differs from the game_name
			// resource.
			if ("1".equals(userinfo.getState())) {
				AppsFlyerLib.sendTrackingWithEvent(this, "registration", "");
				String machineCode = VelritoSDKUtil.getMachineCode(this);
				if ("".equals(machineCode)) {
					showToast(getResString("velrito_guest_record_machineid_null"));
					return;
				}
				if (!FileUtil.isFileExist(filePath,
						"velrito_uid_recovery.png")
						|| !getResString("game_name").equals(getGameName())) {
					guestRecordAction.setVelritoUser(userinfo);
					guestRecordAction.setLoginType(loginType);
					guestRecordAction.getGuestLoginRecord(userinfo.getLoginId(),
							machineCode);
					// The return skips saveLoginInfo; the guest record action handles the rest of
					// this login.
					return;
				}
			}
			// The loading indicator is not dismissed on this path, unlike the failure path below.
			VelritoBasePlatform.getInstance().saveLoginInfo(this,
					(VelritoUser) maps.get("userinfo"), false, loginType);
		} else {
			// On failure the password is cleared, and the message is chosen first by request type,
			// then by code. For example code 1005 on request type 3 shows velrito_login_1005, and
			// the same code on type 6 shows velrito_partner_1005. Unknown codes show the generic
			// failure text with the number appended.
			disLoading();
			inputPasswordText.setText("");
			if (form.getRequestType() == 6) {
				if (code == 1004) {
					showToast(getResString("velrito_partner_1004"));
				} else if (code == 1005) {
					showToast(getResString("velrito_partner_1005"));
				} else if (code == 1006) {
					showToast(getResString("velrito_partner_1006"));
				} else {
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + code);
				}
			} else if (form.getRequestType() == 1
					|| form.getRequestType() == 3) {
				if (code == 1004) {
					showToast(getResString("velrito_login_1004"));
				} else if (code == 1005) {
					showToast(getResString("velrito_login_1005"));
				} else if (code == 1006) {
					showToast(getResString("velrito_login_1006"));
				} else if (code == 1007) {
					showToast(getResString("velrito_login_1007"));
				} else {
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + code);
				}
			} else if (code == 10001) {
				showToast(getResString("velrito_login_params_error"));
			} else if (code == 10002) {
				showToast(getResString("velrito_fail_login")
						+ getResString("velrito_error_code") + code);
			} else {
				showToast(getResString("velrito_fail_login")
						+ getResString("velrito_error_code") + code);
			}
		}
	}

	@Override
	public void requestFail(Form form) {
		// Transport failures get one network message whatever the action was.
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}

	@Override
	public void setLandScape() {
		// Sizes are passed to su as fractions, and landscape text sizes are pixels derived from
		// screen height. On a 720-pixel-high screen largeTextSize is 40 px, smallTextSize 30 px
		// and the buttons' 0.06944445 factor gives 50 px.
		su.setViewLayoutParams(headerLayout, 1.0f, 0.14583333f);
		su.setViewLayoutParams(logoView, 0.1171875f, 0.11111111f);

		// The title is hidden in landscape and shown again by setVertical.
		titleView.setVisibility(View.GONE);

		su.setViewLayoutParams(contentLayout, 0.8125f, 0.8055556f);
		su.setViewLayoutMagin(contentLayout, 0.09375f, 0.027777778f, 0, 0);
		float largeTextSize = 0.055555556f * su.getScreenHeight();
		float smallTextSize = 0.041666668f * su.getScreenHeight();

		su.setViewLayoutParams(accountLayout, 0.8125f, 0.090277776f);
		su.setViewLayoutParams(accountText, 0.140625f, 0.090277776f);
		accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
		su.setViewLayoutParams(inputAccountText, 0.7265625f, 0.090277776f);
		inputAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

		su.setViewLayoutParams(passwordLayout, 0.8125f, 0.090277776f);
		su.setViewLayoutMagin(passwordLayout, 0.020833334f, 1);
		su.setViewLayoutParams(passwordText, 0.140625f, 0.090277776f);
		passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
		su.setViewLayoutParams(inputPasswordText, 0.8046875f, 0.090277776f);
		inputPasswordText
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

		su.setViewLayoutParams(velritoLoginLayout, 0.8125f, 0.20833333f);
		su.setViewLayoutMagin(velritoLoginLayout, 0.020833334f, 1);
		su.setViewLayoutParams(submitButton, 0.8125f, 0.097222224f);
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.06944445f * su.getScreenHeight());
		su.setViewLayoutParams(guestButton, 0.8125f, 0.097222224f);
		su.setViewLayoutMagin(guestButton, 0.013888889f, 1);
		guestButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.06944445f * su.getScreenHeight());

		su.setViewLayoutParams(userLayout, 0.453125f, 0.11111111f);
		su.setViewLayoutMagin(userLayout, 0.359375f, 0.027777778f, 0, 0);
		su.setViewLayoutParams(registerButton, 0.203125f, 0.11111111f);
		registerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
		su.setViewLayoutParams(forgetPassword, 0.2265625f, 0.11111111f);
		forgetPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

		su.setViewLayoutMagin(forgetPassword, 0.015625f, 3);
		su.setViewLayoutParams(quickText, 0.3125f, 0.06944445f);
		quickText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.055555556f * su.getScreenHeight());

		su.setViewLayoutParams(partyLayout, 0.8125f, 0.125f);
		su.setViewLayoutMagin(partyLayout, 0.013888889f, 1);
		su.setViewLayoutParams(fbButton, 0.2578125f, 0.125f);
		su.setViewLayoutParams(googleButton, 0.234375f, 0.11111111f);
	}

	@Override
	public void setVertical() {
		// Portrait derives text sizes from screen width instead: on a 720-pixel-wide screen the
		// large, small and button sizes are 40, 30 and 50 px.
		super.setLandScape();
		su.setViewLayoutParams(headerLayout, 1.0f, 0.08203125f);
		su.setViewLayoutParams(logoView, 0.20833333f, 0.0625f);
		titleView.setVisibility(View.VISIBLE);
		su.setViewLayoutParams(titleView, 1.0f, 0.0625f);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.06944445f * su.getScreenWidth());
		su.setViewLayoutParams(contentLayout, 0.9444444f, 0.6015625f);
		su.setViewLayoutMagin(contentLayout, 0.027777778f, 0.0625f, 0, 0);
		su.setViewLayoutParams(accountLayout, 0.9444444f, 0.06640625f);
		float largeTextSize = 0.055555556f * su.getScreenWidth();
		float smallTextSize = 0.041666668f * su.getScreenWidth();
		su.setViewLayoutParams(accountText, 0.19444445f, 0.06640625f);
		accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);

		su.setViewLayoutByWidth(inputAccountText, 0.8333333f, 0.06640625f);
		inputAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
		su.setViewLayoutParams(passwordLayout, 0.9444444f, 0.06640625f);
		su.setViewLayoutMagin(passwordLayout, 0.015625f, 1);
		su.setViewLayoutParams(passwordText, 0.19444445f, 0.06640625f);
		passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
		su.setViewLayoutParams(inputPasswordText, 0.9305556f, 0.06640625f);

		inputPasswordText
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

		su.setViewLayoutParams(velritoLoginLayout, 0.9444444f, 0.140625f);
		su.setViewLayoutMagin(velritoLoginLayout, 0.03125f, 1);

		su.setViewLayoutParams(submitButton, 0.9444444f, 0.06640625f);
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.06944445f * su.getScreenWidth());
		su.setViewLayoutParams(guestButton, 0.9444444f, 0.06640625f);

		su.setViewLayoutMagin(guestButton, 0.0078125f, 1);
		guestButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.06944445f * su.getScreenWidth());

		su.setViewLayoutParams(userLayout, 0.75f, 0.0625f);
		su.setViewLayoutMagin(userLayout, 0.18055555f, 0.0390625f, 0, 0);
		su.setViewLayoutParams(registerButton, 0.33333334f, 0.0625f);
		registerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
		su.setViewLayoutParams(forgetPassword, 0.4027778f, 0.0625f);
		su.setViewLayoutMagin(forgetPassword, 0.027777778f, 3);
		forgetPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
		su.setViewLayoutParams(quickText, 0.5555556f, 0.0546875f);
		quickText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.055555556f * su.getScreenWidth());
		su.setViewLayoutMagin(quickText, 0.01171875f, 1);

		su.setViewLayoutParams(partyLayout, 0.9444444f, 0.06640625f);
		su.setViewLayoutMagin(partyLayout, 0.01171875f, 1);
		su.setViewLayoutParams(fbButton, 0.38333333f, 0.0578125f);
		su.setViewLayoutParams(googleButton, 0.38333333f, 0.0578125f);
	}

	/**
	 * 游客登陆
	 */
	private void guestLogin() {
		// The machine code is the guest identity; a null or empty one stops guest login with a
		// toast.
		final String guestLoginName = VelritoSDKUtil.getMachineCode(this);
		if (guestLoginName == null || guestLoginName.equals("")) {
			showToast(getResString("velrito_get_mac_fail"));
		} else {
			if (VelritoSDKUtil.checkNetworkState(this)) {
				// On a device already bound to an account, confirming the dialog fills in that
				// account and shows the keyboard instead of logging in as a guest. The showLoading
				// here is ended by the disLoading inside getBindAccount.
				if (isBind()) {
					new AlertDialog.Builder(this).setTitle(getResString("eff_find_back_have_account")).setMessage(getResString("eff_find_back_for_safe"))
							.setPositiveButton(getResString("velrito_retry"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									showLoading();
									focusPass(getBindAccount());
								}
							}).show();
				} else {
					// Logs in directly if the warning was confirmed within the last three days.
					// For example a stamp two days old gives 172,800,000 ms, under 259,200,000. A
					// stored 0 means the warning was never confirmed, so the dialog is shown.
					if (getLoginTime() != 0 && Long.valueOf(System.currentTimeMillis() - getLoginTime()) < timeDistance()) {
						showLoading();
						guestAction.guestLogin(guestLoginName);
					} else {
						new AlertDialog.Builder(this).setTitle(getResString("eff_find_back_dialog_title")).setMessage(getResString("eff_find_back_dialog_message"))
								.setPositiveButton(getResString("velrito_retry"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The time is stamped only when the user confirms the
										// dialog, which starts a new three-day window.
										saveCurrentTime();
										showLoading();
										guestAction.guestLogin(guestLoginName);
									}

								}).show();
					}
				}
			} else {
				showAlertDialog();
			}
		}

	}

	/**
	 * Reconciles the platform's bind flag with a file copy on external storage. If the platform
	 * says unbound but the file exists and holds exactly "true", the flag is adopted and written
	 * back. If the file is missing, the current flag is written to it. If both say bound, nothing
	 * changes.
	 */
	private boolean isBind() {
		boolean isBind = VelritoBasePlatform.getInstance().isBind(this);
		boolean isBindStateFileExist = FileUtil.isFileExist(filePath, "isBindState_file.db");
		if (!isBind && isBindStateFileExist) {
			if (FileUtil.isSdCardAvailable()) {
				try {
					if ("true".equals(FileUtil.readFile(filePath, "isBindState_file.db"))) {
						isBind = true;
						VelritoBasePlatform.getInstance().setIsBindState(this, true);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (!isBindStateFileExist) {
			try {
				FileUtil.writeFile(filePath, "isBindState_file.db", String.valueOf(isBind));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isBind;
	}

	/**
	 * Returns "" when storage is unavailable, the file is missing or the read throws IOException.
	 */
	private String getGameName() {
		String gameName = "";
		try {
			if (FileUtil.isSdCardAvailable()) {
				if (FileUtil.isFileExist(filePath, "game_name_file.db")) {
					gameName = FileUtil.readFile(filePath, "game_name_file.db");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return gameName;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Facebook helper must see resume, pause, stop, destroy, activity results and saved
		// state to keep its session in step with this screen.
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	/**
	 * Public wrapper that lets other code dismiss the base class loading indicator.
	 */
	public void myDisLoading() {
		super.disLoading();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		uiHelper.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key returns false without reaching the superclass, so the default back handling
		// that would close this screen does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Hands loginType to the Google screen and finishes this one, as register does.
	 */
	private void go2GoogleLogin() {
		Intent googleLoginIntent = new Intent(this, VelritoGoogleLoginActivity.class);
		googleLoginIntent.putExtra("logintype", loginType);
		startActivity(googleLoginIntent);
		finish();
	}

	/**
	 * Reuses one session tracker and builds a new session when there is none or the old one is
	 * closed, taking the application id from the "app_id" string resource looked up by name.
	 */
	private void loginFb() {
		PackageInfo fbAppInfo = null;
		// Each tap is a new attempt: the profile is asked for again after an earlier one failed.
		fb_request = null;
		if (sessionTracker == null) {
			sessionTracker = new SessionTracker(this, callback, null, false);
		}
		currentSession = sessionTracker.getSession();
		// The null test comes first, so getState is never called on a missing session.
		if (currentSession == null || currentSession.getState().isClosed()) {
			sessionTracker.setSession(null);
			Session session = new Session.Builder(this)
					.setApplicationId(
							getString(getResources().getIdentifier(
									"app_id", "string", getPackageName())))
					.build();
			Session.setActiveSession(session);
			currentSession = session;
		}

		try {
			// A missing Facebook app package leaves fbAppInfo null, which selects web login below.
			fbAppInfo = this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (!currentSession.isOpened()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(this);

			if (openRequest != null) {
				openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
				openRequest.setPermissions(fbPermissions);
				// 未安装 Facebook 客户端时不使用单点登录
				if (fbAppInfo == null) {
					openRequest
							.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
				} else {
					openRequest.setLoginBehavior(
							SessionLoginBehavior.SSO_WITH_FALLBACK);
				}
				// Opening asks only for public_profile; the result comes back through the session
				// callback to onSessionStateChange.
				currentSession.openForPublish(openRequest);
			}
		} else {
			// An already open session skips the open step and goes straight to the profile
			// request.
			onSessionStateChange(currentSession, currentSession.getState(), null);
		}
	}

	/**
	 * getPreferences(0) is this activity's own preference file, separate from "velrito" and
	 * "velrito_user".
	 */
	private void saveCurrentTime() {
		long time = System.currentTimeMillis();
		getPreferences(0).edit().putLong("guest_login_time", time).commit();
	}

	private long getLoginTime() {
		return getPreferences(0).getLong("guest_login_time", 0);
	}

	private Long timeDistance() {
		// Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
		Long valueMillisecond = 3L * 24L * 60L * 60L * 1000L;
		return valueMillisecond;
	}

	/**
	 * Reconciles the bind account the same way isBind does: an empty platform value is filled from
	 * the file, and a missing file is written from the platform value. Any IOException gives "".
	 * It also dismisses the loading indicator started by the guest dialog.
	 */
	private String getBindAccount() {
		String bindAccount = VelritoBasePlatform.getInstance().getBindAccount(this);
		boolean isBindFileExist = FileUtil.isFileExist(filePath, "bindAccount_file.db");
		try {
			if ("".equals(bindAccount) && isBindFileExist) {
				bindAccount = FileUtil.readFile(filePath, "bindAccount_file.db");
				if (bindAccount == null) {
					bindAccount = "";
				}
				if (!"".equals(bindAccount)) {
					VelritoBasePlatform.getInstance().setBindAccount(this, bindAccount);
				}
			} else if (!isBindFileExist) {
				FileUtil.writeFile(filePath, "bindAccount_file.db", bindAccount);
			}
		} catch (IOException e) {
			bindAccount = "";
			e.printStackTrace();
		}
		if (!"".equals(bindAccount)) {
			boolean isSaveSuccess;
			// For a non-empty account, the saved account image is recreated from a drawable when
			// missing; a returned path that contains "/" counts as success.
			if (!FileUtil.isFileExist(filePath, "velrito_" + bindAccount + ".png")) {
				Bitmap forgetBitmap = BitmapFactory.decodeResource(this.getResources(), getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save"));
				isSaveSuccess = VelritoBitmapUtil.saveVelritoCountBitmap(this, forgetBitmap, bindAccount).contains("/");
				VelritoLog.e(TAG, "save account again is success:" + isSaveSuccess);
			}
		}
		disLoading();
		return bindAccount;
	}

	private UiLifecycleHelper uiHelper;
	private Session currentSession;

	private SessionTracker sessionTracker;

	private List<String> fbPermissions = Arrays.asList("public_profile");

	/**
	 * A non-null value means the profile request for the current attempt has already started;
	 * loginFb resets it on each tap.
	 */
	private com.facebook.Request fb_request;

	/**
	 * Shared by uiHelper and sessionTracker, and declared at the field so it is already set when
	 * onCreate uses it.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception ex) {
			onSessionStateChange(session, state, ex);
		}
	};

	/**
	 * Acts only on opened states and starts at most one profile request per attempt. A user with a
	 * non-blank id is sent to partyAction with the tag "fb", and the answer returns to
	 * requestSuccess, where request type 6 selects the partner messages.
	 */
	private void onSessionStateChange(final Session session, final SessionState state, Exception exception) {
		if (state.isOpened()) {
			if (fb_request == null) {
				loginRequest = "fblogin";
				fb_request = com.facebook.Request.newMeRequest(session, new com.facebook.Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user, com.facebook.Response response) {
								if (user != null) {
									if (user.getId() != null && !user.getId().trim().equals("")) {
										showLoading();
										partyAction.partyLogin(user.getId(), "GET" + "/allGame/fblogin.do","fb");
									} else {
										showToast("facebook GraphUser is null.");
									}
								} else {
									showToast("facebook GraphUser is null.");
								}
							}
						});
				fb_request.executeAsync();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result on lets the helper complete a login that ran in another activity.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Required by the DialogInterface.OnClickListener interface this class declares; it does
	 * nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
