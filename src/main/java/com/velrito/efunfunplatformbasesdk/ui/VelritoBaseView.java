/*
 * Common base activity for the SDK screens. It makes the window full screen, injects views and
 * measures the screen into a ScreenUtil. It then calls the subclass's init and either setVertical
 * or setLandScape so the subclass can size its views for the current orientation. It observes
 * BaseAction objects and forwards each resulting Form to requestSuccess or requestFail. Shared
 * helpers cover a loading dialog, a reused toast, a no-network alert and name-based resource
 * lookups, and both dialogs are dismissed on destroy.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.velrito.core.BaseAction;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.utils.ScreenUtil;
import com.velrito.utils.ViewUtil;
import com.facebook.AppEventsLogger;

import java.util.Observable;
import java.util.Observer;

public abstract class VelritoBaseView extends Activity implements Observer {
	/**
	 * Created in onCreate; subclasses size their views through it in the orientation hooks, so it
	 * is null before super.onCreate has run.
	 */
	public ScreenUtil su;
	protected int screenHeight;
	protected int screenWidth;
	protected VelritoLoadingDialog loadingDialog;
	private AlertDialog alert = null;
	protected Toast toast;
    
    protected void disLoading(){
		if(loadingDialog!=null&&loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The screen is remeasured before the hook so the layout fractions apply to the new
		// dimensions; screenHeight and screenWidth keep their onCreate values.
		su.setWidthAndHighByActivity(this);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandScape();
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			setVertical();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features are requested before ViewUtil.inject, since Android rejects
		// requestWindowFeature once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ViewUtil.inject(this);
		su = new ScreenUtil();
		su.setWidthAndHighByActivity(this);
		screenHeight = su.getScreenHeight();
		screenWidth = su.getScreenWidth();
		// su is measured before init and the orientation hook because subclasses size their views
		// with it there.
		init();
		
		
		// A height greater than the width picks portrait, and a square screen falls to landscape.
		if(screenHeight>screenWidth){
			setVertical();
		}else{
			setLandScape();
		}
		// The loading dialog is built after the hooks, so they cannot show it during onCreate. Its
		// style is looked up by name, and the user cannot cancel it.
		loadingDialog=new VelritoLoadingDialog(this,getResources().getIdentifier("loading_dialog","style", getPackageName()));
		loadingDialog.setCancelable(false);
		
		VelritoBasePlatform.getInstance().addActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	public void init(){};
	
	
	public void setVertical(){};
	public void setLandScape(){};
	
	
	protected int getVelritoResId(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	protected int getVelritoResIdForDrawable(String name) {
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}

	public void showToast(String message) {
		// One Toast is kept and its text replaced, so a new message updates the existing toast
		// instead of creating another one.
		if (toast == null) {
			toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		} else {
			toast.setText(message);
		}
		toast.show();
	}
	
	public abstract void requestSuccess(Form form);
	public abstract void requestFail(Form form);
	
	public void changeView(Class<? extends VelritoBaseView> cls,Form form){
		Intent intent=new Intent();
		Bundle b=new Bundle();
		b.putSerializable("param", form);
		intent.putExtras(b);
		intent.setClass(this,cls);
		this.startActivity(intent);
	}
	
	public void showLoading(){
		if(loadingDialog!=null&&!loadingDialog.isShowing()){
			loadingDialog.show();
		}
		
	}
	
	

	@Override
	public void update(Observable observable, Object data) {
		// Called by a BaseAction this activity observes. data must be a Form, and isSuccess
		// decides which abstract hook handles it.
		Form result=(Form)data;
		if(result.isSuccess()){
			requestSuccess(result);
		}else{
			requestFail(result);
		}
	}
	
	/**
	 * Registers this activity as an observer of the action so its results reach update; for null
	 * it does nothing and returns false.
	 */
	public boolean setAction(BaseAction action){
		boolean result=false;
		if(action!=null){
			result=true;
			action.addObserver(this);
		}
		return result;
	}

	public String getResString(String key) {
		return this.getString(getResources().getIdentifier(key, "string",
				getPackageName()));
	}
	
	@Override
	protected void onDestroy() {
		
		// Dialogs are dismissed before super.onDestroy so no dialog window stays attached to the
		// finishing activity.
		this.disLoading();
		this.dissAlertDialog();
		super.onDestroy();
	}
	
	public void showAlertDialog() {
		// The alert is built once on first use and reused afterwards.
		if (alert == null) {
			alert = initDialog();
		}

		if (!alert.isShowing()) {
			alert.show();
		}
	}
	
	protected void dissAlertDialog() {
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
	}
	
	private AlertDialog initDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResString("velrito_hint"));
		builder.setMessage(getResString("velrito_no_network"));
		builder.setIcon(getVelritoResIdForDrawable("eff_logo"));
		// The only button opens the wireless settings screen and dismisses the alert; it does not
		// resend any request itself.
		builder.setNegativeButton(getResString("velrito_retry"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						dissAlertDialog();
					}
				});
		return builder.create();
	}
	
}
