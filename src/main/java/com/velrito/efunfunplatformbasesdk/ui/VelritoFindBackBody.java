/*
 * Builds and drives three account-recovery forms for the hosting find-back activity: an email form
 * that asks for a password reset, a form that recovers a trial account by UID and recovery answer,
 * and a form that changes a password. The constructor inflates all three layouts. Each get method
 * then injects the annotated fields from its own view, sizes them for the current orientation,
 * wires its submit button and keyboard Go action, and returns the view. Submissions run local
 * checks and show a toast on the first failure; otherwise they show loading and hand the input to
 * the action objects, which must be set through setOfficialAction and setTryPlayAction before any
 * submit. After holdSubmit, a one-second timer counts down on a background thread and posts
 * messages to the handler, which rewrites the email form's button text and reopens submission at
 * zero.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.utils.ScreenUtil;
import com.velrito.utils.ViewUtil;
import com.velrito.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

public class VelritoFindBackBody implements OnClickListener {

	private final String TAG = "VelritoFindBackBody";

	@ViewInject(defType = "id", name = "eff_bt_commit", onClick = "onClick")
	private Button officialSubmit;

	// 重置密码
	@ViewInject(name = "eff_bt_commit_reset_pw")
	private Button resetPasswordSubmit;
	@ViewInject(defType = "id", name = "eff_tv_declare")
	private TextView declare;

	@ViewInject(defType = "id", name = "eff_find_back_mail")
	private EditText emailEditText;
	
	// 重置密码
	@ViewInject(defType = "id", name = "eff_reset_new_password_layout")
	private LinearLayout eff_reset_new_password_layout;
	@ViewInject(defType = "id", name = "eff_reset_new_password_ed")
	private EditText eff_reset_new_password_ed;
	@ViewInject(defType = "id", name = "eff_reset_new_password_again_layout")
	private LinearLayout eff_reset_new_password_again_layout;
	@ViewInject(defType = "id", name = "eff_reset_new_password_again_ed")
	private EditText eff_reset_new_password_again_ed;
	@ViewInject(defType = "id", name = "eff_reset_origina_password_layout")
	private LinearLayout eff_reset_origina_password_layout;
	@ViewInject(defType = "id", name = "eff_reset_origina_password_ed")
	private EditText eff_reset_origina_password_ed;
	@ViewInject(defType = "id", name = "eff_reset_account_layout")
	private LinearLayout eff_reset_account_layout;
	@ViewInject(defType = "id", name = "eff_reset_account_et")
	private EditText eff_reset_account_et;
	

	@ViewInject(name = "eff_bt_commit_try_play")
	private Button tryPlaySubmit;

	@ViewInject(defType = "id", name = "eff_ly_account")
	private LinearLayout account_layout;
	@ViewInject(defType = "id", name = "eff_tv_account")
	private TextView account_textView;
	@ViewInject(defType = "id", name = "eff_et_account")
	private EditText account_editText;

	@ViewInject(defType = "id", name = "eff_ly_password")
	private LinearLayout password_layout;
	@ViewInject(defType = "id", name = "eff_tv_password")
	private TextView password_textView;
	@ViewInject(defType = "id", name = "eff_et_password")
	private EditText password_editText;

	@ViewInject(defType = "id", name = "eff_ly_surepass")
	private LinearLayout surepass_layout;
	@ViewInject(defType = "id", name = "eff_tv_surepass")
	private TextView surepass_textView;
	@ViewInject(defType = "id", name = "eff_et_surepass")
	private EditText surepass_editText;

	@ViewInject(defType = "id", name = "eff_ly_recovery")
	private LinearLayout recovery_layout;
	@ViewInject(defType = "id", name = "eff_tv_recovery")
	private TextView recovery_textView;
	@ViewInject(defType = "id", name = "eff_et_recovery")
	private EditText recovery_editText;

	@ViewInject(defType = "id", name = "eff_ly_uid")
	private LinearLayout uid_layout;
	@ViewInject(defType = "id", name = "eff_tv_uid")
	private TextView uid_textView;
	@ViewInject(defType = "id", name = "eff_et_uid")
	private EditText uid_editText;

	@ViewInject(defType = "id", name = "eff_find_back_ly")
	private LinearLayout emailLayout;

	private View officialView;
	private View tryPlayView;
	// 重置密码
	private View resetPasswordView;

	/**
	 * Seconds left before the email form may submit again; holdSubmit sets it to 60 and each timer
	 * tick lowers it by one.
	 */
	private int remainSeconds = 60;
	/**
	 * Gates officialFindBack only: while false, a submit from the email form does nothing and
	 * shows no message. The timer thread sets it back to true when the countdown ends.
	 */
	private boolean canSubmit = true;

	/**
	 * Message codes for the handler: NO_SUBMIT carries the remaining seconds in its data bundle,
	 * CAN_SUBMIT carries no data.
	 */
	private static final int NO_SUBMIT = 1;// 不可提交
	private static final int CAN_SUBMIT = 2;// 可提交

	private LayoutInflater inflater;

	/**
	 * Host activity; supplies su, string lookup by resource name, toasts, the loading indicator
	 * and the no-network dialog.
	 */
	private VelritoFindBackAccountActivity context;

	private ScreenUtil su;

	private VelritoForgetPassAction officialAction;

	private VelritoTryPlayFindbackAction tryPlayAction;

	/**
	 * Inflation happens here, so all three form views exist before any get method is called; the
	 * fields inside them stay unset until injection.
	 */
	public VelritoFindBackBody(VelritoFindBackAccountActivity context) {
		this.context = context;
		inflater = context.getLayoutInflater();
		init();
	}

	/**
	 * Layouts are looked up by name at run time; if a name is not in the package, getIdentifier
	 * returns 0 and inflate throws Resources.NotFoundException. Each view is inflated with no
	 * parent, so it stays detached until the activity places it.
	 */
	private void init() {
		su = context.su;
		officialView = inflater.inflate(context.getResources()
				.getIdentifier("velrito_findback_official_layout", "layout",
						context.getPackageName()), null);

		tryPlayView = inflater.inflate(context.getResources().getIdentifier(
				"velrito_findback_try_play_layout", "layout",
				context.getPackageName()), null);

		resetPasswordView = inflater.inflate(context.getResources()
				.getIdentifier("velrito_reset_password_layout", "layout", context.getPackageName()), null);
		
		
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == NO_SUBMIT) {
				Bundle data = msg.getData();
				// Example: with remainSeconds just lowered to 59, the button shows the send-again
				// string followed by (59).
				int seconds = data.getInt("seconds");
				officialSubmit.setText(context.getResString("eff_forget_send_again")
						+ "(" + seconds + ")");
			} else if (msg.what == CAN_SUBMIT) {
				// At zero the countdown text is replaced by the retry string; the timer task has
				// already set canSubmit back to true.
				officialSubmit.setText(context
						.getResString("velrito_retry"));
			}
		};
	};

	/**
	 * Checks run in order: network, then, only while canSubmit is true, empty input, length under
	 * 6 and email format. Only input passing all of them reaches forgetPassSubmit, after the
	 * loading indicator is shown.
	 */
	private void officialFindBack() {
		String useremail = emailEditText.getText().toString().trim();

		if (!VelritoSDKUtil.checkNetworkState(context)) {
			context.showAlertDialog();
		} else {
			if (canSubmit) {
				// useremail comes from trim(), so this branch fires on an empty or all-space
				// field.
				if (useremail == null || "".equals(useremail.trim())) {
					context.showToast(context.getResString("velrito_email_not_null"));
				} else {
					// The checks and the request all use the text without leading and trailing
					// spaces.
					if (useremail.trim().length() < 6) {
						context.showToast(context
								.getResString("velrito_email_limit"));
					} else {
						if (!VelritoSDKUtil.validateEmail(useremail)) {
							context.showToast(context
									.getResString("eff_reg_email_format_error"));
						} else {
							context.showLoading();
							officialAction.forgetPassSubmit(useremail);
						}
					}
				}
			}
		}
	}

	/**
	 * 请注意，使用该方法则参数必须按照输入框的视图参数上的从上到下的顺序依次填写。
	 * 该方法用于判断参数是否为空，如果有为空的参数就返回第一个空参数对应的从1开始的序号
	 * ，如果都不为空则返回“0”
	 * 
	 * @param params 按顺序排列的输入值
	 * @return 第一个空参数的序号，或“0”
	 */
	private String paramsIsEmpty(String... params) {
		// The counter starts at 1 so the returned index lines up with the numbered message keys
		// the callers build; example: ("u1", "", "") returns "2", the first empty one, not "3".
		// TextUtils.isEmpty counts both null and "" as empty.
		int i = 1;
		for (String string : params) {
			if (TextUtils.isEmpty(string)) {
				return i + "";
			}
			i++;
		}
		// Also the result when no values are passed at all.
		return "0";
	}

	/**
	 * 启动重新提交的倒计时
	 */
	private void setTimmer() {
		// Every call starts a new Timer thread; the task cancels its own timer once the count
		// reaches zero.
		final Timer timer = new Timer();
		// The first run comes 1000 ms after scheduling, then one every 1000 ms. Starting from 60,
		// the button shows 59 after one second and submission reopens after sixty ticks.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				remainSeconds--;
				Bundle data = new Bundle();
				data.putInt("seconds", remainSeconds);
				Message msg = new Message();
				// The zero message sends no bundle, because the handler reads seconds only for
				// NO_SUBMIT.
				if (remainSeconds == 0) {
					canSubmit = true;
					msg.what = CAN_SUBMIT;
					handler.sendMessage(msg);
					timer.cancel();
				} else {
					msg.what = NO_SUBMIT;
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Validation order is network, empty fields, account length 6 to 32, account email format,
	 * password length 6 to 32, password match, then a non-empty machine code; the first failure
	 * shows its toast and stops. No canSubmit gate applies to this form.
	 */
	private void tryPlayFindBack() {
		String uid = uid_editText.getText().toString().trim();
		String recovery = recovery_editText.getText().toString().trim();
		String account = account_editText.getText().toString().trim();
		String passWord = password_editText.getText().toString().trim();
		String surePass = surepass_editText.getText().toString().trim();

		if (!VelritoSDKUtil.checkNetworkState(context)) {
			context.showAlertDialog();
		} else {
			// Argument order must match the fields from top to bottom in the layout, because the
			// returned index picks the message key; example: if only the recovery answer is empty,
			// index 2 selects eff_find_back_params_not_null_2.
			String index = paramsIsEmpty(uid, recovery, account, passWord,
					surePass);
			if (!index.equals("0")) {
                context.showToast(context
                        .getResString("eff_find_back_params_not_null_" + index));
			} else {
				// Example: a 40-character account passes this lower bound and is refused by the 32
				// limit next.
				if (account.length() < 6) {
					context.showToast(context
							.getResString("velrito_account_limit"));
				} else {
					if (account.length() > 32) {
						context.showToast(context
								.getResString("velrito_account_much"));
					} else {
						if (!VelritoSDKUtil.validateEmail(account)) {
							context.showToast(context
									.getResString("eff_reg_email_format_error"));
						} else {
							// Limits apply to the trimmed text, so leading or trailing spaces do
							// not count toward the 6 characters.
							if (passWord.length() < 6) {
								context.showToast(context
										.getResString("eff_reg_pw_little"));
							} else {
								if (passWord.length() > 32) {
									context.showToast(context
											.getResString("eff_reg_pw_much"));
								} else {
									if (!passWord.equals(surePass)) {
										context.showToast(context
												.getResString("eff_reg_conpw_error"));
									} else {
										// The machine code is read only after all form checks
										// pass; a null or empty code stops the request with its
										// own toast.
										String macId = VelritoSDKUtil.getMachineCode(context);
										if (macId == null || "".equals(macId)) {
											context.showToast(context.getResString("velrito_get_mac_fail"));
										} else {
											context.showLoading();
											// Arguments go in the order uid, account, password,
											// recovery answer, machine code, which differs from
											// the field order above; tryPlayAction must already be
											// set.
											tryPlayAction.tryPlayFindback(uid, account, passWord, recovery, macId);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Injection must come first, because setVertical, setLandScape and the listener calls below
	 * all use fields it fills. Portrait is chosen only when height exceeds width, so a square
	 * screen gets the landscape sizes.
	 */
	public View getOfficial() {
		ViewUtil.inject(this, officialView, context);
		if (context.getScreenHeight() > context.getScreenWidth()) {
			setVertical(true);
		} else {
			setLandScape(true);
		}

		// onClick finds this button by identity and routes it to officialFindBack.
		officialSubmit.setOnClickListener(this);

		// Keyboard Go on the email field submits the same way as the button; returning false
		// leaves the event unconsumed, so the editor's default handling still runs.
		emailEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					officialFindBack();
				}
				return false;
			}
		});

		return officialView;
	}

	/**
	 * Same sequence as getOfficial for the reset form; the Go action sits on the last field, the
	 * repeated new password.
	 */
	public View getResetPassword() {
		ViewUtil.inject(this, resetPasswordView, context);
		if (context.getScreenHeight() > context.getScreenWidth()) {
			setResetPasswordVerticalView();
		} else {
			setResetPasswordLandSpaceView();
		}

		resetPasswordSubmit.setOnClickListener(this);
		eff_reset_new_password_again_ed
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_GO) {
							
							resetPassword();
						}
						return false;
					}
				});

		return resetPasswordView;
	}

	/**
	 * Same sequence for the trial-account form, with false selecting the trial branch of the
	 * sizing methods; Go on the confirm-password field submits.
	 */
	public View getTryPlay() {
		ViewUtil.inject(this, tryPlayView, context);
		if (context.getScreenHeight() > context.getScreenWidth()) {
			setVertical(false);
		} else {
			setLandScape(false);
		}

		tryPlaySubmit.setOnClickListener(this);
		surepass_editText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_GO) {
							tryPlayFindBack();
						}
						return false;
					}
				});
		return tryPlayView;
	}

	/**
	 * Each call restarts the count at 60 and starts another timer; officialFindBack stays silent
	 * until the count reaches zero.
	 */
	public void holdSubmit() {
		canSubmit = false;
		remainSeconds = 60;
		setTimmer();
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched against each button in turn; a form not injected leaves its
		// button null, which matches no view.
		if (v == officialSubmit) {
			officialFindBack();
		} else if (v == tryPlaySubmit) {
			tryPlayFindBack();
		} else if (v == resetPasswordSubmit) {
			resetPassword();
		}
	}

	/**
	 * Checks the network, then the four fields for emptiness in layout order, then that both new
	 * passwords match. There are no length or format checks and no canSubmit gate here, and it
	 * reads fields that getResetPassword injects.
	 */
	public void resetPassword() {
		String resetAccount = eff_reset_account_et.getText().toString().trim();
		String resetOriginaPassword = eff_reset_origina_password_ed.getText().toString().trim();
		String resetNewPassword = eff_reset_new_password_ed.getText().toString().trim();
		String resetNewPasswordAgain = eff_reset_new_password_again_ed.getText().toString().trim();
		
		if (!VelritoSDKUtil.checkNetworkState(context)) {
			context.showAlertDialog();
		} else {
			String index = paramsIsEmpty(resetAccount, resetOriginaPassword,resetNewPassword, resetNewPasswordAgain);
			if (!index.equals("0")) {
                context.showToast(context.getResString("eff_find_back_params_not_null_" + index));
			}else {
				if (!resetNewPassword.equals(resetNewPasswordAgain)) {
					context.showToast(context.getResString("eff_reg_conpw_error"));
				}else {
					context.showLoading();
					// Sends the repeated new password, which equals the first once the match check
					// has passed; officialAction must already be set.
					officialAction.resetPassword(resetAccount, resetOriginaPassword, resetNewPasswordAgain);
				}
			}
		}
	}
	/**
	 * Landscape sizing: fractions are passed to su.setViewLayoutParams and su.setViewLayoutMagin,
	 * and text sizes are set in pixels from su.getScreenHeight(), the shorter or equal side here.
	 * Example: if it returns 720, 0.041666668 × 720 gives 30 px field text.
	 */
	public void setLandScape(boolean isOfficial) {
		if (isOfficial) {
			// 邮件
			su.setViewLayoutParams(emailLayout, 0.8125f, 0.11805555f);
			su.setViewLayoutMagin(emailLayout, 0.09375f, 0.11805555f, 0, 0);
			su.setViewLayoutParams(emailEditText, 0.75f, 0.11805555f);
			su.setViewLayoutMagin(emailEditText, 0.03125f, 0, 0, 0);
			emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.041666668f * su.getScreenHeight());

			// 提交
			su.setViewLayoutParams(officialSubmit, 0.8125f, 0.097222224f);
			su.setViewLayoutMagin(officialSubmit, 0.09375f, 0.11805555f, 0, 0);
			// At a height of 720 the submit text is 0.06944445 × 720, about 50 px.
			officialSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.06944445f * su.getScreenHeight());
		} else {
			// 说明
			su.setViewLayoutParams(declare, 1.0f, 0.055555556f);
			su.setViewLayoutMagin(declare, 0.09375f, 0.034722224f, 0, 0);
			// In this branch only the description text scales with width; at 1280 px wide,
			// 0.0234375 × 1280 gives 30 px.
			declare.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.0234375f * su.getScreenWidth());
			// Shared by the five rows below: labels use paramsFactor and inputs use textFactor,
			// which at 720 px high come to 35 px and 30 px.
			float paramsFactor = 0.048611112f * su.getScreenHeight();
			float textFactor = 0.041666668f * su.getScreenHeight();

			// UID
			su.setViewLayoutParams(uid_layout, 0.8125f, 0.08888889f);
			su.setViewLayoutMagin(uid_layout, 0.09375f, 0.033333335f, 0.09375f,
					0);
			uid_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paramsFactor);
			su.setViewLayoutParams(uid_editText, 0.65234375f, 0.048611112f);
			su.setViewLayoutMagin(uid_textView, 0.0859375f, 0, 0.03125f, 0);
			uid_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);

			// 密保答案
			su.setViewLayoutParams(recovery_layout, 0.8125f, 0.08888889f);
			su.setViewLayoutMagin(recovery_layout, 0.09375f, 0.008333334f,
					0.09375f, 0);
			recovery_textView
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, paramsFactor);
			su.setViewLayoutParams(recovery_editText, 0.65234375f, 0.048611112f);
			su.setViewLayoutMagin(recovery_textView, 0.046875f, 0, 0.03125f, 0);
			recovery_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);

			// 注册邮箱
			su.setViewLayoutParams(account_layout, 0.8125f, 0.08888889f);
			su.setViewLayoutMagin(account_layout, 0.09375f, 0.008333334f,
					0.09375f, 0);
			account_textView
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, paramsFactor);
			su.setViewLayoutParams(account_editText, 0.65234375f, 0.048611112f);
			su.setViewLayoutMagin(account_textView, 0.07421875f, 0, 0.03125f, 0);
			account_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);

			// 密码
			su.setViewLayoutParams(password_layout, 0.8125f, 0.08888889f);
			su.setViewLayoutMagin(password_layout, 0.09375f, 0.008333334f,
					0.09375f, 0);
			password_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					paramsFactor);
			su.setViewLayoutParams(password_editText, 0.65234375f, 0.048611112f);
			su.setViewLayoutMagin(password_textView, 0.07421875f, 0, 0.03125f, 0);
			password_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);

			// 确认密码
			su.setViewLayoutParams(surepass_layout, 0.8125f, 0.08888889f);
			su.setViewLayoutMagin(surepass_layout, 0.09375f, 0.008333334f,
					0.09375f, 0);
			surepass_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					paramsFactor);
			su.setViewLayoutParams(surepass_editText, 0.65234375f, 0.048611112f);
			su.setViewLayoutMagin(surepass_textView, 0.07421875f, 0, 0.03125f, 0);
			surepass_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);

			// 提交
			su.setViewLayoutParams(tryPlaySubmit, 0.8125f, 0.08888889f);
			su.setViewLayoutMagin(tryPlaySubmit, 0.09375f, 0.027777778f,
					0.09375f, 0);
			tryPlaySubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.06944445f * su.getScreenHeight());
		}

	}

	/**
	 * Must be set before the email or reset form submits, because both pass their input to this
	 * action.
	 */
	public void setOfficialAction(VelritoForgetPassAction action) {
		this.officialAction = action;
	}
	/**
	 * 重置密码
	 */
	public void setResetPasswordLandSpaceView() {
		// Landscape sizes for the reset form, with all four inputs sharing one pixel size taken
		// from height; getResetPassword's injection must run first.
		float textFactor = 0.041666668f * su.getScreenHeight();
		
		// 账号
		su.setViewLayoutParams(eff_reset_account_layout, 0.8125f, 0.08888889f);
		su.setViewLayoutMagin(eff_reset_account_layout, 0.09375f, 0.036111113f,
				0.09375f, 0);
		su.setViewLayoutParams(eff_reset_account_et, 0.65234375f, 0.048611112f);
		eff_reset_account_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);

		// 原密码
		su.setViewLayoutParams(eff_reset_origina_password_layout, 0.8125f, 0.08888889f);
		su.setViewLayoutMagin(eff_reset_origina_password_layout, 0.09375f, 0.008333334f,
				0.09375f, 0);
		su.setViewLayoutParams(eff_reset_origina_password_ed, 0.65234375f, 0.048611112f);
		eff_reset_origina_password_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);
		
		// 新密码
		su.setViewLayoutParams(eff_reset_new_password_layout, 0.8125f, 0.08888889f);
		su.setViewLayoutMagin(eff_reset_new_password_layout, 0.09375f, 0.008333334f,
				0.09375f, 0);
		su.setViewLayoutParams(eff_reset_new_password_ed, 0.65234375f, 0.048611112f);
		eff_reset_new_password_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);
		
		// 确认新密码
		su.setViewLayoutParams(eff_reset_new_password_again_layout, 0.8125f, 0.08888889f);
		su.setViewLayoutMagin(eff_reset_new_password_again_layout, 0.09375f, 0.008333334f,
				0.09375f, 0);
		su.setViewLayoutParams(eff_reset_new_password_again_ed, 0.65234375f, 0.048611112f);
		eff_reset_new_password_again_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFactor);

		// 确认
		su.setViewLayoutParams(resetPasswordSubmit, 0.8125f, 0.08888889f);
		su.setViewLayoutMagin(resetPasswordSubmit, 0.09375f, 0.027777778f,
				0.09375f, 0);
		resetPasswordSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.06944445f * su.getScreenHeight());
	}
	/**
	 * Portrait sizes for the reset form, with text following width: at 720 px wide the inputs get
	 * 0.041666668 × 720 = 30 px and the button about 50 px.
	 */
	public void setResetPasswordVerticalView() {
		su.setViewLayoutParams(eff_reset_account_layout, 0.9444444f, 0.06640625f);
		su.setViewLayoutMagin(eff_reset_account_layout, 0.027777778f, 0.01171875f, 0.027777778f, 0);
		su.setViewLayoutParams(eff_reset_account_et, 0.6944444f, 0.03125f);
		eff_reset_account_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.041666668f * su.getScreenWidth());
		
		// 原密码
		su.setViewLayoutParams(eff_reset_origina_password_layout, 0.9444444f, 0.06640625f);
		su.setViewLayoutMagin(eff_reset_origina_password_layout, 0.027777778f, 0.01171875f, 0.027777778f, 0);
		su.setViewLayoutParams(eff_reset_origina_password_ed, 0.6944444f, 0.03125f);
		eff_reset_origina_password_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX,  0.041666668f * su.getScreenWidth());

		// 新密码
		su.setViewLayoutParams(eff_reset_new_password_layout, 0.9444444f, 0.06640625f);
		su.setViewLayoutMagin(eff_reset_new_password_layout, 0.027777778f, 0.01171875f,
				0.027777778f, 0);
		su.setViewLayoutParams(eff_reset_new_password_ed, 0.6944444f, 0.03125f);
		eff_reset_new_password_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.041666668f * su.getScreenWidth());
		
		// 确认新密码
		su.setViewLayoutParams(eff_reset_new_password_again_layout, 0.9444444f, 0.06640625f);
		su.setViewLayoutMagin(eff_reset_new_password_again_layout, 0.027777778f, 0.01171875f,
				0.027777778f, 0);
		su.setViewLayoutParams(eff_reset_new_password_again_ed, 0.6944444f, 0.03125f);
		eff_reset_new_password_again_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX,  0.041666668f * su.getScreenWidth());
		
		// 提交
		su.setViewLayoutParams(resetPasswordSubmit, 0.9444444f, 0.06640625f);
		su.setViewLayoutMagin(resetPasswordSubmit, 0.027777778f, 0.09140625f,
				0.027777778f, 0);
		resetPasswordSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f * su.getScreenWidth());
	}

	/**
	 * Must be set before the trial form submits, because tryPlayFindBack passes its input to this
	 * action.
	 */
	public void setTryPlayAction(VelritoTryPlayFindbackAction action) {
		this.tryPlayAction = action;
	}

	/**
	 * Portrait counterpart of setLandScape, sizing the email form on true and the trial form on
	 * false; every text size here comes from su.getScreenWidth(), the shorter side in portrait.
	 */
	public void setVertical(boolean isOfficial) {
		if (isOfficial) {
			// 邮件
			su.setViewLayoutParams(emailLayout, 0.9444444f, 0.06640625f);
			su.setViewLayoutMagin(emailLayout, 0.027777778f, 0.06640625f, 0, 0);
			su.setViewLayoutParams(emailEditText, 0.8333333f, 0.06640625f);
			su.setViewLayoutMagin(emailEditText, 0.055555556f, 0, 0, 0);
			emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.041666668f * su.getScreenWidth());
			// 提交
			su.setViewLayoutParams(officialSubmit, 0.9444444f, 0.06640625f);
			su.setViewLayoutMagin(officialSubmit, 0.027777778f, 0.12109375f, 0,
					0);
			officialSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.06944445f * su.getScreenWidth());
		} else {
			// 说明
			su.setViewLayoutParams(declare, 1f, 0.03125f);
			su.setViewLayoutMagin(declare, 0.041666668f, 0.03515625f, 0, 0);
			declare.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.041666668f * su.getScreenWidth());


			// UID
			su.setViewLayoutParams(uid_layout, 0.9444444f, 0.06640625f);
			su.setViewLayoutMagin(uid_layout, 0.027777778f, 0.02734375f,
					0.027777778f, 0);
			// Labels use 0.048611112 of the width and inputs 0.041666668, so at 720 px wide that
			// gives 35 px and 30 px.
			uid_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.048611112f * su.getScreenWidth());
			su.setViewLayoutParams(uid_editText, 0.6944444f, 0.03125f);
			su.setViewLayoutMagin(uid_textView, 0.12083333f, 0, 0.055555556f, 0);
			uid_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.041666668f * su.getScreenWidth());

			// 密保答案
			su.setViewLayoutParams(recovery_layout, 0.9444444f, 0.06640625f);
			su.setViewLayoutMagin(recovery_layout, 0.027777778f, 0.01171875f,
					0.027777778f, 0);
			recovery_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.048611112f * su.getScreenWidth());
			su.setViewLayoutParams(recovery_editText, 0.6944444f, 0.03125f);
			su.setViewLayoutMagin(recovery_textView, 0.055555556f, 0,
					0.055555556f, 0);
			recovery_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.041666668f * su.getScreenWidth());

			// 注册邮箱
			su.setViewLayoutParams(account_layout, 0.9444444f, 0.06640625f);
			su.setViewLayoutMagin(account_layout, 0.027777778f, 0.01171875f,
					0.027777778f, 0);
			account_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.048611112f * su.getScreenWidth());
			su.setViewLayoutParams(account_editText, 0.6944444f, 0.03125f);
			su.setViewLayoutMagin(account_textView, 0.10694444f, 0,
					0.055555556f, 0);
			account_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.041666668f * su.getScreenWidth());

			// 密码
			su.setViewLayoutParams(password_layout, 0.9444444f, 0.06640625f);
			su.setViewLayoutMagin(password_layout, 0.027777778f, 0.01171875f,
					0.027777778f, 0);
			password_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.048611112f * su.getScreenWidth());
			su.setViewLayoutParams(password_editText, 0.6944444f, 0.03125f);
			su.setViewLayoutMagin(password_textView, 0.10694444f, 0,
					0.055555556f, 0);
			password_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.041666668f * su.getScreenWidth());

			// 确认密码
			su.setViewLayoutParams(surepass_layout, 0.9444444f, 0.06640625f);
			su.setViewLayoutMagin(surepass_layout, 0.027777778f, 0.01171875f,
					0.027777778f, 0);
			surepass_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.048611112f * su.getScreenWidth());
			su.setViewLayoutParams(surepass_editText, 0.6944444f, 0.03125f);
			su.setViewLayoutMagin(surepass_textView, 0.10694444f, 0,
					0.055555556f, 0);
			surepass_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.041666668f * su.getScreenWidth());

			// 提交
			su.setViewLayoutParams(tryPlaySubmit, 0.9444444f, 0.06640625f);
			// The submit margin mirrors the reset form's portrait button, so both forms place
			// their buttons alike.
			su.setViewLayoutMagin(tryPlaySubmit, 0.027777778f, 0.09140625f,
					0.027777778f, 0);
			tryPlaySubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.06944445f * su.getScreenWidth());
		}
	}
}
