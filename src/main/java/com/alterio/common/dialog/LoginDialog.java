/*
 * Builds a modal, non-cancelable message dialog with one text view and one button, sized to 380 by
 * 280 dp and centered on screen. Callers construct it, show it, set its text and register a
 * listener. Pressing the button dismisses the dialog and then calls that listener, which is the
 * only way to close it.
 */
package com.alterio.common.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alterio.lovedance.commonlibrary.R;

@SuppressLint("NewApi")
public class LoginDialog {

	private Context context;
	private Dialog dialog;
	private TextView dialog_textView;
	private Button dialog_button;
	private DialogDismissLinstener mLinstener;

	public LoginDialog(Context context) {
		this.context = context;
		init();
	}
	
	/**
	 * Converts dp to pixels rounded to the nearest whole pixel: at density 3, 380 dp gives
	 * 380*3+0.5 = 1140.5, truncated to 1140.
	 */
	public static int getPixelByDip(Context mContext, int dip) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	@SuppressLint({ "InflateParams", "RtlHardcoded" })
	private void init() {
		dialog = new Dialog(context, R.style.CustomDialog);
		// The back key and outside touches are both disabled, leaving the button as the only way
		// out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alterio_login_dialog, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = window.getAttributes();
		// Top-left gravity makes params.x and params.y offsets from the screen's top-left corner,
		// which the centering below relies on.
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		
		// 获取屏幕高度以及宽度,设置窗口大小
		DisplayMetrics displayMetrics = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// The longer screen side is used as the width and the shorter as the height, so the
		// centering assumes landscape whatever orientation is reported.
		int s_w = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.widthPixels
				: displayMetrics.heightPixels;
		int s_h = displayMetrics.heightPixels > displayMetrics.widthPixels ? displayMetrics.widthPixels
				: displayMetrics.heightPixels;
		
		// 比例计算大小
		int w = getPixelByDip(context, 380);
		int h = getPixelByDip(context, 280);

		// 设置位置
		params.x = (s_w - w) / 2;
		// Example on a 1920x1080 screen at density 3: w=1140 and h=840, so x=(1920-1140)/2=390 and
		// y=(1080-840)/2=120.
		params.y = (s_h - h) / 2;
		
		params.width = w;
		params.height = h;
		window.setAttributes(params);

		dialog_textView = (TextView) view
				.findViewById(R.id.l5_login_dialog_textview);
		dialog_button = (Button) view.findViewById(R.id.l5_login_dialog_button);
		
		
		
		
		dialog_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// mLinstener is called without a null check, so setDialogDismissLinstener must be
				// called before the button can be pressed.
				mLinstener.dialogDismissLinstener();
			}
		});

	}

	public boolean isShow() {
		return dialog.isShowing();
	}

	public void setDialogDismissLinstener(DialogDismissLinstener linstener) {
		this.mLinstener = linstener;
	}
	
	public void setText(String content){
		dialog_textView.setText(content);
	}

	public void showDialog() {
		dialog.show();
	}

	public interface DialogDismissLinstener {
		public void dialogDismissLinstener();
	};
}
