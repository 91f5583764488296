package com.alterio.autoupdate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a framework Dialog. Call initDialog before any setter or button getter, because the views
 * are only looked up there and stay null until then.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView strTitle;
	private TextView strFlowSize;
	private Button alertyes;
	private Button alertno;
	private TextView strMessage;
	
	private ProgressBar progressBar;
	private TextView strProportion;
	private TextView strProgressSize;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public AlertDialog(Context context) {
		this.context = context;
		// The style is looked up by name at runtime, so a missing "dialog" style resource only
		// shows up here, not at build time.
		dialog = new Dialog(context,ResourceUtil.getStyleId(context,"dialog"));
	}

	public void colseDialog(){
		dialog.dismiss();
	}
	
	public Button getButtonNo() {
		return alertno;
	}

	public Button getButtonYes() {
		return alertyes;
	}

	public void hiddenDialog(){
		dialog.hide();
	}
	
	public void initDialog() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(ResourceUtil.getLayoutId(context,"alertdialog"), null);
		// The empty drawable replaces the theme's window background, so only the inflated layout
		// is drawn.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		dialog.setContentView(layout);
		
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		DisplayMetrics d = new DisplayMetrics();
		mWindow.getWindowManager().getDefaultDisplay().getMetrics(d);
		// The longer side is always taken as the width, so the sizes assume landscape whatever the
		// current orientation is. For example, 720x1280 gives a width of 1280 and a height of 720.
		int screenWidth = (d.widthPixels > d.heightPixels ? d.widthPixels : d.heightPixels);
		int screenHeight = (d.heightPixels > d.widthPixels ? d.widthPixels : d.heightPixels);
	
		//层的位置大小
		int layoutwidth = screenWidth*3/4;
		int layoutheigth = screenHeight*3/4;
		
		lp.x = (screenWidth -layoutwidth)/2;
		lp.y = (screenHeight - layoutheigth)/2;
		lp.width = layoutwidth;
		lp.height = layoutheigth;
		lp.alpha = 0.8f; // 设置本身透明度
		mWindow.setAttributes(lp); // 应用上面的窗口位置、大小和透明度设置
		
		strMessage = (TextView) layout.findViewById(ResourceUtil.getId(context,"alertstrMessage"));
		strMessage.getPaint().setFakeBoldText(true);

		strTitle = (TextView) layout.findViewById(ResourceUtil.getId(context,"alertTitle"));
		strTitle.getPaint().setFakeBoldText(true);
	
		strFlowSize = (TextView) layout.findViewById(ResourceUtil.getId(context,"alertflowsize"));
		alertyes = (Button) layout.findViewById(ResourceUtil.getId(context,"alertyes"));
		alertno = (Button) layout.findViewById(ResourceUtil.getId(context,"alertno"));

		
		strProportion = (TextView) layout.findViewById(ResourceUtil.getId(context,"progressProportion"));
		strProgressSize = (TextView) layout.findViewById(ResourceUtil.getId(context,"progressSize"));
		progressBar = (ProgressBar) layout.findViewById(ResourceUtil.getId(context,"down_pDialog"));
		
		// The progress views share this layout but start hidden. This dialog only shows a title, a
		// message and the buttons.
		strFlowSize.setVisibility(View.GONE);
		strProgressSize.setVisibility(View.GONE);
		strProportion.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		
		// Back cannot close the dialog, so the caller must dismiss it through the buttons.
		dialog.setCancelable(false);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void myDialogCancel(){
		dialog.cancel();
	}

	public void myDialogShow(){
		dialog.show();
	}
	
	/**
	 * This listener is never registered in the shown code.
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}
	};
	
	public void setMessage(String msg) {
		strMessage.setText(msg);
	}
	
	public void setTitle(String msg) {
		strTitle.setText(msg);
	}
	
}
