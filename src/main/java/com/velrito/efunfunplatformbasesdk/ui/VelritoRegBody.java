/*
 * Builds the registration form as a standalone view for a host activity. The constructor inflates
 * the velrito_reg_body layout, injects the annotated fields and, when isPhone is false, switches
 * the name field to email entry. The host then calls setVertical or setLandScape, which size and
 * place the rows and attach the submit click listener, and takes the root from getView. A click or
 * the keyboard's Go action runs velritoReg, which validates like VelritoRegActivity but skips the
 * name checks when isPhone is true. It reports problems through the activity and calls
 * action.userRegister with the isPhone flag.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.action.VelritoRegAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.utils.ScreenUtil;
import com.velrito.utils.ViewUtil;
import com.velrito.view.annotation.ViewInject;

import java.util.regex.Pattern;

/**
 * 正文
 */
public class VelritoRegBody implements View.OnClickListener {
	
	//提交
	@ViewInject(defType="id", name="eff_submit")
	private TextView submit;
	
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
	
	private VelritoRegAction action;
	
	private VelritoRegActivity activity;
	
	/**
	 * Set by the constructor; true skips the name length and format checks in velritoReg and is
	 * passed to userRegister.
	 */
	private boolean isPhone = true;
	
	private Context context;
	
	private View view;

	private String phoneNum;
	
	/**
	 * The fields are assigned before initView because it reads context and isPhone.
	 */
	public VelritoRegBody(Context context,VelritoRegActivity activity,boolean isPhone,VelritoRegAction action) {
		this.context = context;
		this.activity = activity;
		this.isPhone = isPhone;
		this.action = action;
		initView();
	}
	
	private void initView() {
		// No other code here assigns the annotated fields, so the calls below rely on
		// ViewUtil.inject filling them from this inflated view.
		view = View.inflate(context, context.getResources().getIdentifier("velrito_reg_body", "layout", context.getPackageName()), null);
		ViewUtil.inject(this, view, context);
		// Only non-phone mode changes the name field, giving it an email hint and an email-address
		// input type; phone mode keeps what the layout defines.
		if(!isPhone){
			inputName.setHint(this.getString("eff_reg_input_name_email"));
			inputName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		}
		
		// The confirm field shows a Go action, and pressing it submits the form just as the submit
		// view does; returning false leaves the editor's default handling in place.
		inputConPw.setImeOptions(EditorInfo.IME_ACTION_GO);
		
		inputConPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_GO){
					velritoReg();
				}
				return false;
			}
		});
	}
	
	/**
	 * Portrait layout for the body alone: row top margins are fractions of screen height, e.g. the
	 * name row sits (int)(0.0625 × 1280) = 80 px down.
	 */
	public void setVertical(ScreenUtil su) {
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
		
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(name.getLayoutParams());
		nameParams.topMargin = (int) (0.0625F * su.getScreenHeight());
		nameParams.leftMargin = (int) (su.getScreenWidth() * 0.027777778F);
		name.setLayoutParams(nameParams);
		
		
		RelativeLayout.LayoutParams pwParams = new RelativeLayout.LayoutParams(pw.getLayoutParams());
		pwParams.topMargin = (int) (0.1453125F * su.getScreenHeight());
		pwParams.leftMargin = (int) (su.getScreenWidth() * 0.027777778F);
		pw.setLayoutParams(pwParams);
		
		RelativeLayout.LayoutParams conpwParams = new RelativeLayout.LayoutParams(conpw.getLayoutParams());
		conpwParams.topMargin = (int) (0.228125F * su.getScreenHeight());
		conpwParams.leftMargin = (int) (su.getScreenWidth() * 0.027777778F);
		conpw.setLayoutParams(conpwParams);
		
		RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(submit.getLayoutParams());
		submitParams.topMargin = (int) (0.384375F * su.getScreenHeight());
		submitParams.leftMargin = (int) (su.getScreenWidth() * 0.027777778F);
		submit.setLayoutParams(submitParams);
		// As in the activity, submit becomes clickable only once one of the two layout methods has
		// attached this listener.
		submit.setOnClickListener(this);
	}
	
	/**
	 * Landscape text sizes scale with screen height, e.g. input text is 720 × 0.041666668 ≈ 30 px
	 * on a 720-pixel-high screen.
	 */
	public void setLandScape(ScreenUtil su) {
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
		
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(name.getLayoutParams());
		nameParams.topMargin = (int) (0.07777778F * su.getScreenHeight());
		nameParams.leftMargin = (int) (su.getScreenWidth() * 0.09375F);
		name.setLayoutParams(nameParams);
		
		RelativeLayout.LayoutParams pwParams = new RelativeLayout.LayoutParams(pw.getLayoutParams());
		pwParams.topMargin = (int) (0.20555556F * su.getScreenHeight());
		pwParams.leftMargin = (int) (su.getScreenWidth() * 0.09375F);
		pw.setLayoutParams(pwParams);
		
		RelativeLayout.LayoutParams conpwParams = new RelativeLayout.LayoutParams(conpw.getLayoutParams());
		conpwParams.topMargin = (int) (0.33333334F * su.getScreenHeight());
		conpwParams.leftMargin = (int) (su.getScreenWidth() * 0.09375F);
		conpw.setLayoutParams(conpwParams);
		
		RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(submit.getLayoutParams());
		submitParams.topMargin = (int) (0.5138889F * su.getScreenHeight());
		submitParams.leftMargin = (int) (su.getScreenWidth() * 0.09375F);
		submit.setLayoutParams(submitParams);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Within this class the listener is attached only to submit, so any click here runs the
		// registration check.
		velritoReg();
	}
	
	/**
	 * Runs the same ordered checks as VelritoRegActivity.velritoReg, toasting the first failure
	 * through the activity, except that the name length and format checks apply only when isPhone
	 * is false. In phone mode a one-character name with matching 6-character passwords goes
	 * straight on to the network check.
	 */
	public void velritoReg(){
		String name = inputName.getText().toString();
		String pw = inputPw.getText().toString();
		String conpw = inputConPw.getText().toString();
		
		//用户名不能为空
		if (TextUtils.isEmpty(name)) {
			activity.showToast(getString("eff_reg_name_not_null"));
		}
		//密码不能为空
		else if (TextUtils.isEmpty(pw)) {
			activity.showToast(getString("eff_reg_pw_not_null"));
		}
		//确认密码不能为空
		else if (TextUtils.isEmpty(conpw)) {
			activity.showToast(getString("eff_reg_conpw_not_null"));
		}
		//密码长度小于6位
		else if (pw.length() < 6) {
			activity.showToast(getString("eff_reg_pw_little"));
		}
		//密码长度大于32位
		else if (pw.length() > 32) {
			activity.showToast(getString("eff_reg_pw_much"));
		}
		//用户名大于32位或小于6位
		else if ((!isPhone && name.length() < 6) || (!isPhone && name.length() > 32)) {
			activity.showToast(getString("eff_reg_by_email_error"));
		} else {
			//邮箱格式不对
			if (!isPhone && name.contains("@")&&name.contains(".")) {
				if (!VelritoSDKUtil.validateEmail(name)) {
					activity.showToast(getString("eff_reg_email_format_error"));
					return;
				}
			}
			//用户名格式不对
			else if (!isPhone && !VelritoSDKUtil.validateAccount(name)) {
				activity.showToast(getString("eff_reg_account_format_error"));
				return;
			}
			//两次密码输入不一致
			if (!pw.equals(conpw)) {
				activity.showToast(getString("eff_reg_conpw_error"));
			}
			//网络未连接
			else if (!VelritoSDKUtil.checkNetworkState(context)) {
				activity.showAlertDialog();
			} else {
				// Loading is shown on the host activity before the request, and the isPhone flag
				// the constructor received is passed as the third argument.
				activity.showLoading();
				action.userRegister(name, pw, isPhone);
			}
		}
	}
	
	 /**
	  * Resolves a string resource by name through the supplied context; an unknown name yields id
	  * 0, and getString then throws Resources.NotFoundException.
	  */
	 public String getString(String stringName) {
			return context.getString(context.getResources().getIdentifier(stringName,
					"string", context.getPackageName()));
		}
	
	
	/**
	 * True for digit-only strings and for the empty string; a null argument throws
	 * NullPointerException.
	 */
	public boolean isNumeric(String str){ 
		   Pattern pattern = Pattern.compile("[0-9]*"); 
		   return pattern.matcher(str).matches();    
	} 
	
	/**
	 * Returns the root inflated in the constructor, the same instance on every call.
	 */
	public View getView() {
		return view;
	}
}
