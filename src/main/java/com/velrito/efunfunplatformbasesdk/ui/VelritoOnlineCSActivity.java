/*
 * Lets a user file a support question with a title, a message and a type picked from a spinner.
 * init fills the spinner from one string array and keeps a parallel value array, so a selection is
 * stored in qsType as the matching value. onClick validates the two texts in a fixed order, toasts
 * only the first failure, and sends the question through the injected action only when all checks
 * pass. requestSuccess always shows the server message and opens the case screen on code 4900.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoOnlineCSAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentViewInject(defType = "layout", name = "velrito_onlinecs_layout")
public class VelritoOnlineCSActivity extends VelritoBaseView{

	@ViewInject(name = "eff_top")
	private RelativeLayout top;
	@ViewInject(name = "velrito_header_back", onClick = "onClick")
	private Button back;
	@ViewInject(defType = "id", name = "velrito_header_logo")
	private ImageView logo;
	@ViewInject(name = "eff_title")
	private TextView title;
	@ViewInject(name = "eff_question_title")
	private LinearLayout questionTitle;
	@ViewInject(name = "eff_question_title_text")
	private TextView questionText;
	@ViewInject(name = "eff_question_input_title")
	private EditText inputTitle;
	@ViewInject(name = "eff_question_msg")
	private LinearLayout questionMsg;
	@ViewInject(name = "eff_question_msg_text")
	private TextView msgText;
	@ViewInject(name = "eff_question_input_msg")
	private EditText inputMsg;
	@ViewInject(name = "eff_question_tyte")
	private LinearLayout questionType;
	@ViewInject(name = "eff_question_type_text")
	private TextView typeText;
	@ViewInject(name = "eff_question_type_select")
	private Spinner type;
	@ViewInject(name = "eff_submit", onClick = "onClick")
	private TextView submit;
	
	@ActionInject
	private VelritoOnlineCSAction action;
	
	/**
	 * Read from the "userinfo" extra in onCreate and only passed on to the case screen after a
	 * successful submit.
	 */
	private VelritoUser user;
	

	/**
	 * Sent as the question type until the spinner reports a selection, then replaced by the entry
	 * of question_type_list_value at the selected position.
	 */
	private String qsType = "11";
	private String[] question_type_list_value = null;

	/**
	 * Returns true if the text holds at least one percent sign anywhere. For example, "50% off"
	 * gives true.
	 */
	private boolean checkSpecialChar(String str){
		String line = "%";
		Pattern pattern = Pattern.compile(line);
		Matcher ma = pattern.matcher(str);
		return ma.find();
	}
	
	@Override
	public void init() {
		super.init();
		// Both arrays are found by name at run time. The value array must have at least as many
		// entries as the displayed array, in the same order, because the selected position indexes
		// it directly.
		question_type_list_value = getResources().getStringArray(getResources().getIdentifier("cs_question_type_list_value", "array", getPackageName()));
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
				getResources().getIdentifier("eff_question_type_arry", "array", getPackageName()),
				android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    type.setAdapter(adapter);
	    type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				qsType = question_type_list_value[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	/**
	 * Back always closes. Any other wired click, which here can only be submit, first needs a
	 * network connection.
	 */
	public void onClick(View who){
		if(who == back){
			this.finish();
		} else if(!VelritoSDKUtil.checkNetworkState(this)){
			this.showToast(getResString("eff_no_network"));
		} else{
			String title = inputTitle.getText().toString();
			String msg = inputMsg.getText().toString();
			// The blank checks trim the text, but the length limits count the untrimmed text, so "
			// abc  " passes as 7 characters. The title must be 6 to 50 characters and the message
			// 6 to 200, inclusive. A 5-letter title gets the size toast.
			if(title == null || "".equals(title.trim())){
				this.showToast(getResString("eff_question_title_not_null"));
			} else if(msg == null || "".equals(msg.trim())){
				this.showToast(getResString("eff_question_msg_not_null"));
			} else if(!(title.length() >= 6 && title.length() <= 50)){
				this.showToast(getResString("eff_question_title_size_error"));
			} else if(!(msg.length() >= 6 && msg.length() <= 200)){
				this.showToast(getResString("eff_question_msg_size_error"));
			} else if(this.checkSpecialChar(title)){
				this.showToast(getResString("eff_question_title_error"));
			} else if(this.checkSpecialChar(msg)){
				this.showToast(getResString("eff_question_msg_error"));
			} else{
				this.showLoading();
				action.sendQuestion(title, msg, qsType);
			}
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = getIntent().getParcelableExtra("userinfo");
	}
	
	@Override
	public void requestFail(Form form) {
		this.disLoading();
		// A failure is shown as a connection alert when the device is offline at that moment, and
		// as a send-failure toast otherwise.
		if(!VelritoSDKUtil.checkNetworkState(this)){
			this.showAlertDialog();
		} else{
			showToast(getResString("eff_send_question_fail"));
		}
	}
	

	@Override
	public void requestSuccess(Form form) {
		this.disLoading();
		Map<String, Object> map = form.getData();
		// Any code other than 4900 leaves this screen open with the form still filled.
		Integer code = (Integer) map.get("code");
		showToast((String)(map.get("message")));
		if(code == 4900){
			Intent intent = new Intent(this, VelritoCsCaseActivity.class);
			intent.putExtra("userinfo", user);
			startActivity(intent);
			this.finish();
		}
	}
	
	public void setLandScape(){
		super.setLandScape();
		// At 1280 px wide and 720 px high, the title row's top margin is 272 / 960 * 720 = 204 px
		// and its left margin is 0.09375 * 1280 = 120 px. Submit sits 128 px from the right.
		su.setViewLayoutParams(top, 1.0f, 140f/960f);
		su.setViewLayoutParams(back, 135f/960f, 0.06944445f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f*su.getScreenHeight());
		su.setViewLayoutParams(logo, 0.1171875f, 0.10694444f);
		su.setViewLayoutParams(title, 1.0f, 112f/960f);
		su.setViewLayoutParams(questionTitle, 510f/960f, 0.097222224f);
		su.setViewLayoutParams(questionMsg, 0.8046875f, 0.3472222f);
		su.setViewLayoutParams(questionType, 0.3515625f, 0.097222224f);
		su.setViewLayoutParams(submit, 0.1296875f, 88f/960f);
		
		// Building RelativeLayout.LayoutParams from the ViewGroup.LayoutParams that
		// getLayoutParams returns copies only width and height. The sizes set above survive, but
		// earlier margins and rules do not, so position comes only from the margins set here, and
		// submit adds ALIGN_PARENT_RIGHT itself.
		RelativeLayout.LayoutParams questionTitle_parmas = new RelativeLayout.LayoutParams(questionTitle.getLayoutParams());
		questionTitle_parmas.topMargin = (int)(272f/960f*su.getScreenHeight());
		questionTitle_parmas.leftMargin = (int)(0.09375f*su.getScreenWidth());
		questionTitle.setLayoutParams(questionTitle_parmas);
		
		RelativeLayout.LayoutParams questionType_parmas = new RelativeLayout.LayoutParams(questionType.getLayoutParams());
		questionType_parmas.topMargin = (int)(384f/960f*su.getScreenHeight());
		questionType_parmas.leftMargin = (int)(0.09375f*su.getScreenWidth());
		questionType.setLayoutParams(questionType_parmas);
		
		RelativeLayout.LayoutParams questionMsg_parmas = new RelativeLayout.LayoutParams(questionMsg.getLayoutParams());
		questionMsg_parmas.topMargin = (int)(0.51111114f*su.getScreenHeight());
		questionMsg_parmas.leftMargin = (int)(0.09375f*su.getScreenWidth());
		questionMsg.setLayoutParams(questionMsg_parmas);
		
		RelativeLayout.LayoutParams submit_parmas = new RelativeLayout.LayoutParams(submit.getLayoutParams());
		submit_parmas.topMargin = (int)(0.8972222f*su.getScreenHeight());
		submit_parmas.rightMargin = (int)(128f/1280f*su.getScreenWidth());
		submit_parmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		submit.setLayoutParams(submit_parmas);
		
		float titleSize = su.getScreenHeight()*0.06944445f;
		float textSize = su.getScreenHeight()*0.055555556f;
		// At 720 px high, input text is 40 / 960 * 720 = 30 px, labels are 40 px and the title is
		// 50 px.
		float inputSize = su.getScreenHeight()*40f/960f;
		
		// Sizes are raw pixels, so text scales with the screen height and ignores the user's
		// font scaling.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		inputTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputSize);
		inputMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputSize);
		
	}
	
	public void setVertical(){
		// Uses the same steps as landscape with its own fractions, and text follows screen width.
		// At 720 px wide and 1280 px high, the title row sits 230 px from the top and 0.022222223
		// * 720 = 16 px from the left. Submit is 24 px from the right, and input text is
		// 0.041666668 * 720 = 30 px.
		super.setVertical();
		su.setViewLayoutParams(top, 1.0f, 106f/1280f);
		su.setViewLayoutParams(back, 320f/1280f, 50f/1280f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f*su.getScreenWidth());
		su.setViewLayoutParams(logo, 0.21111111f, 78f/1280f);
		su.setViewLayoutParams(title, 1.0f, 84f/1280f);
		su.setViewLayoutParams(questionTitle, 0.9444444f, 70f/1280f);
		su.setViewLayoutParams(questionMsg, 0.9444444f, 360f/1280f);
		su.setViewLayoutParams(questionType, 800f/1280f, 70f/1280f);
		su.setViewLayoutParams(submit, 0.23055555f, 70f/1280f);
		
		RelativeLayout.LayoutParams questionTitle_parmas = new RelativeLayout.LayoutParams(questionTitle.getLayoutParams());
		questionTitle_parmas.topMargin = (int)(230f/1280f*su.getScreenHeight());
		questionTitle_parmas.leftMargin = (int)(0.022222223f*su.getScreenWidth());
		questionTitle.setLayoutParams(questionTitle_parmas);
		
		RelativeLayout.LayoutParams questionType_parmas = new RelativeLayout.LayoutParams(questionType.getLayoutParams());
		questionType_parmas.topMargin = (int)(314f/1280f*su.getScreenHeight());
		questionType_parmas.leftMargin = (int)(0.022222223f*su.getScreenWidth());
		questionType.setLayoutParams(questionType_parmas);
		
		RelativeLayout.LayoutParams questionMsg_parmas = new RelativeLayout.LayoutParams(questionMsg.getLayoutParams());
		questionMsg_parmas.topMargin = (int)(410f/1280f*su.getScreenHeight());
		questionMsg_parmas.leftMargin = (int)(0.022222223f*su.getScreenWidth());
		questionMsg.setLayoutParams(questionMsg_parmas);
		
		RelativeLayout.LayoutParams submit_parmas = new RelativeLayout.LayoutParams(submit.getLayoutParams());
		submit_parmas.topMargin = (int)(800f/1280f*su.getScreenHeight());
		submit_parmas.rightMargin = (int)(24f/720f*su.getScreenWidth());
		submit_parmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		submit.setLayoutParams(submit_parmas);
		
		float titleSize = su.getScreenWidth()*0.06944445f;
		float textSize = su.getScreenWidth()*0.055555556f;
		float inputSize = su.getScreenWidth()*0.041666668f;
		
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		inputTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputSize);
		inputMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputSize);
		
	}
}
