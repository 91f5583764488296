/*
 * Payment screen: six preset buttons fill the amount field with 30 to 500 and show that amount
 * times 100 followed by a currency name from ConstantUtil, and typing into the field updates the
 * same label. Confirm parses the field and passes the integer to the SDK interface's pay method
 * together with this activity. onActivityResult and the lifecycle callbacks are each forwarded by
 * name to SDKManager.invoke, mostly after the framework's own handling.
 */
package com.alterio.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alterio.common.inface.SDKManager;
import com.alterio.lovedance.commonlibrary.R;
import com.alterio.util.ConstantUtil;

public class PayFace extends Activity implements View.OnClickListener{
	private ImageButton mThirtyImgBtn;
	private ImageButton mFivtyImgBtn;
	private ImageButton mOneHundredImgBtn;
	private ImageButton mTwoHundredImgBtn;
	private ImageButton mThirdHundredImgBtn;
	private ImageButton mFiveHundredImgBtn;
	private Button mBack;
	private Button mConfirm;
	public EditText edit_text;
	/**
	 * Holds the last preset amount times 100; it is only used to build the label.
	 */
	private int numberMbi = 0;
	private TextView mTextM;

	private void initView() {
		edit_text = (EditText) findViewById(R.id.activity_pay_edittext);
		mThirtyImgBtn = (ImageButton) findViewById(R.id.activity_pay_thirtyButton);
		mFivtyImgBtn = (ImageButton) findViewById(R.id.activity_pay_fivtyButton);
		mOneHundredImgBtn = (ImageButton) findViewById(R.id.activity_pay_oneHundred);
		mTwoHundredImgBtn = (ImageButton) findViewById(R.id.activity_pay_twohousand);
		mThirdHundredImgBtn = (ImageButton) findViewById(R.id.activity_pay_thirdHundred);
		mFiveHundredImgBtn = (ImageButton) findViewById(R.id.activity_pay_fiveHundred);
		mConfirm = (Button) findViewById(R.id.confirmuinpay);
		mTextM = (TextView) findViewById(R.id.activity_text);
		mBack = (Button) findViewById(R.id.activity_pay_back);
		
		mThirtyImgBtn.setImageResource(R.drawable.ddl_pay_san);
		mFivtyImgBtn.setImageResource(R.drawable.ddl_pay_wushi);
		mOneHundredImgBtn.setImageResource(R.drawable.ddl_pay_yibai);
		mTwoHundredImgBtn.setImageResource(R.drawable.ddl_pay_liangbau);
		mThirdHundredImgBtn.setImageResource(R.drawable.ddl_pay_sanbai);
		mFiveHundredImgBtn.setImageResource(R.drawable.ddl_pay_wubai);

		mThirtyImgBtn.setOnClickListener(this);
		mFivtyImgBtn.setOnClickListener(this);
		mOneHundredImgBtn.setOnClickListener(this);
		mTwoHundredImgBtn.setOnClickListener(this);
		mThirdHundredImgBtn.setOnClickListener(this);
		mFiveHundredImgBtn.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mBack.setOnClickListener(this);
		
		// Hides the label when the field is empty, otherwise shows the amount times 100, e.g. "25"
		// gives 2500 plus the currency name; text that does not parse as an int leaves the label
		// as it was.
		edit_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s == null || "".equals(s.toString())){
					mTextM.setVisibility(View.GONE);
				}else{
					mTextM.setVisibility(View.VISIBLE);
					String num = s.toString(); 
					int amount;
					try {
						amount = Integer.parseInt(num);
						mTextM.setText(amount * 100 + ConstantUtil.getStringValue("moneyName"));
					} catch (NumberFormatException e) {
						//数字格式异常
					} 
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				try {
					Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					//数字格式异常
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKManager.invoke("onActivityResult", requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Looks the field up again if initView has not set it.
		if (edit_text == null) {
			edit_text = (EditText) findViewById(R.id.activity_pay_edittext);
		}
		// Setting the text already fires the watcher, which writes the same label; e.g. the 30
		// button gives 3000 plus the currency name.
		if (v.getId() == R.id.activity_pay_thirtyButton) {
			edit_text.setText("30");
			numberMbi = 3000;
			mTextM.setText(numberMbi +  ConstantUtil.getStringValue("moneyName"));
		} else if (v.getId() == R.id.activity_pay_fivtyButton) {
			edit_text.setText("50");
			numberMbi = 5000;
			mTextM.setText(numberMbi+  ConstantUtil.getStringValue("moneyName"));
		} else if (v.getId() == R.id.activity_pay_oneHundred) {
			edit_text.setText("100");
			numberMbi = 10000;
			mTextM.setText(numberMbi+  ConstantUtil.getStringValue("moneyName"));
		} else if (v.getId() == R.id.activity_pay_twohousand) {
			edit_text.setText("200");
			numberMbi = 20000;
			mTextM.setText(numberMbi+  ConstantUtil.getStringValue("moneyName"));
		} else if (v.getId() == R.id.activity_pay_thirdHundred) {
			edit_text.setText("300");
			numberMbi = 30000;
			mTextM.setText(numberMbi + ConstantUtil.getStringValue("moneyName"));
		} else if (v.getId() == R.id.activity_pay_fiveHundred) {
			edit_text.setText("500");
			numberMbi = 50000;
			mTextM.setText(numberMbi + ConstantUtil.getStringValue("moneyName"));
		} else if (v.getId() == R.id.confirmuinpay) {
			// Blank input is refused with a toast; text that is no int (too large) pays nothing.
			String money = edit_text.getText().toString().trim();
			if (!"".equals(money) && money != null) {
				try {
					// The amount goes to the SDK as entered, not multiplied by 100.
					SDKManager.getSDKInterface().pay(Integer.parseInt(money), this);
				} catch (NumberFormatException e) {
					//数字格式异常
				}
			} else {
				Toast.makeText(getApplicationContext(), "金额输入不能为空", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.activity_pay_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up its views.
		setContentView(R.layout.alterio_pay);
		initView();
		SDKManager.invoke("onCreate", this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDKManager.invoke("onStart", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKManager.invoke("onResume", this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKManager.invoke("onPause", this);
	}

	@Override
	protected void onStop() {
		// Unlike the other callbacks, this one reaches the SDK before super.onStop and without the
		// activity as an argument.
		SDKManager.invoke("onStop");
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
