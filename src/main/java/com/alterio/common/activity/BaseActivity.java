/*
 * Base Android activity that hosts a Unity game. onCreate reads verUrl, testverurl and platformTag
 * from ConstantUtil, shows a GL surface layout and registers the subclass's SDK interface class
 * with SDKManager, then checks the network: with no connection a dialog offers settings or exit,
 * otherwise it builds an AutoUpdate and calls the subclass hook platformBreakAfterNetCheck.
 * StartGame later creates the UnityPlayer, replaces the layout with its view and starts listening
 * for connectivity changes; the lifecycle and key callbacks forward to that player only once it
 * exists. mHandler turns integer codes into UI actions, and getServers turns AppConfig properties
 * into a JSON server list.
 */
package com.alterio.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alterio.autoupdate.AlertDialog;
import com.alterio.autoupdate.AutoUpdate;
import com.alterio.autoupdate.ResourceUtil;
import com.alterio.autoupdate.ServerBean;
import com.alterio.common.annotations.CalledByU3D;
import com.alterio.common.config.AppConfig;
import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.alterio.common.receiver.ConnectionChangeReceiver;
import com.alterio.lovedance.commonlibrary.R;
import com.alterio.util.CommonUtils;
import com.alterio.util.ConstantUtil;
import com.unity3d.player.UnityPlayer;

import alterio.phone.fixed.PhoneFixed;
import alterio.phone.message.PhoneGLSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity {

	/**
	 * Null until StartGame runs, which is why each lifecycle and key callback checks it first.
	 */
	protected UnityPlayer mUnityPlayer;

	protected String platformTag;

	private AppConfig appConfig = AppConfig.getInstance();

	private List<ServerBean> serverList;
	
	/**
	 * Set only when DDLNetworkAndInit finds a connection; initAutoUpdate, isBasePackage,
	 * showDownloadExtraPackage and getExtraPackageSize all dereference it.
	 */
	protected AutoUpdate au = null;

	/**
	 * Holds the text for handler code 3; showToast writes it before posting that code.
	 */
	private String _message = "";
	
	protected String verUrl = "";
	protected String testverurl = "";
	public static boolean isPause = false;
	
	/**
	 * Null until StartGame registers it; onDestroy unregisters it only when it is set.
	 */
	private ConnectionChangeReceiver mReceiver = null;

	/**
	 * Throws FileNotFoundException when external storage is not mounted, so a caller fails as for
	 * a file it cannot open.
	 */
	private String getSDPath() throws FileNotFoundException {
		File sdDir = null;
		// A read-only mount does not equal MEDIA_MOUNTED, so it also leads to the exception below.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		} else {
			throw new FileNotFoundException("external storage not mounted");
		}
		return sdDir.toString();
	}

	/**
	 * 获取服务器列表json格式数据
	 * 
	 * @return json格式字符串
	 */
	private String getServerJson(List<ServerBean> serverList) {
		// The result has the shape
		// {"servers":[{id,name,ip,state,str,section}...],"upload":[{ip,port}],"download":[{ip,port}],"versioncode":versionName}.
		// serverJson is assigned only after the last put, so any failure, including a missing
		// package, shows a toast and returns "" rather than partial JSON.
		JSONObject json = new JSONObject();
		String serverJson = "";
		try {
			JSONArray serverArray = new JSONArray();
			for (ServerBean bean : serverList) {
				JSONObject server = new JSONObject();
				server.put("id", bean.id);
				server.put("name", bean.name);
				server.put("ip", bean.ip);
				// state is written as a string, e.g. 1 becomes "1", while the other fields are put
				// as they are.
				server.put("state", String.valueOf(bean.state));
				server.put("str", bean.stateMessage);
				server.put("section", bean.section);
				serverArray.put(server);
			}
			json.put("servers", serverArray);

			JSONArray uploadArray = new JSONArray();
			JSONObject uploadJson = new JSONObject();
			uploadJson.put("ip", appConfig.getPropertie("uploadip"));
			uploadJson.put("port", appConfig.getPropertie("uploadport"));
			uploadArray.put(uploadJson);
			json.put("upload", uploadArray);

			JSONArray downloadArray = new JSONArray();
			JSONObject downloadJson = new JSONObject();
			downloadJson.put("ip", appConfig.getPropertie("downloadip"));
			downloadJson.put("port", appConfig.getPropertie("downloadport"));
			downloadArray.put(downloadJson);
			json.put("download", downloadArray);

			PackageInfo info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			// The key is versioncode, but the value is the package's versionName.
			json.put("versioncode", info.versionName);
			serverJson = json.toString();
		} catch (Exception e1) {
			Toast.makeText(this, "json数据格式错误", Toast.LENGTH_SHORT).show();
			e1.printStackTrace();
		}

		return serverJson;
	}

	private void initReceiver() {
		mReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * @Description: 检查网络
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true only when an active network exists and reports itself connected; a null
		// active network or any exception gives false.
		boolean flag = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected())
			{
				flag = true;
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return flag;
	}
	
	private ProgressDialog progressDialog;

	/**
	 * 修复弹出进度条
	 */
	@SuppressWarnings("deprecation")
	private void showProgressBar() {
		// The user cannot cancel this dialog; in this class only handler code 1 cancels it, and
		// that code then exits the process.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(getResources().getString(R.string.ddl_prompt));
		progressDialog
				.setMessage(getResources().getString(R.string.ddl_fix_prompt));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the activity; codes sent from other threads are handled on that thread.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) 
		{
			Log.d("Unity", "=======msg.what:" + msg.what);
			switch (msg.what) 
			{
			case 2:
				showProgressBar();
				break;
			// Code 1 ends the whole process after cancelling the dialog, if one exists.
			case 1:
				if(progressDialog != null)
				{
					progressDialog.cancel();
				}
				System.exit(0);
				break;
			case 3:
				// An empty message is skipped; the toast uses UnityPlayer.currentActivity, which
				// onCreate sets to this activity.
				if (!"".equals(_message))
				{	
					Toast.makeText(UnityPlayer.currentActivity, _message, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1001:
				// Requires au, so it only works after DDLNetworkAndInit has passed its network
				// check.
				initAutoUpdate();
				break;
			}

		}
	};

	protected void DDLNetworkAndInit() {
		// With no connection, no AutoUpdate is created and the subclass hook is not called; the
		// dialog is the only way forward.
		if (!isNetworkAvailable(this)) 
		{
			final AlertDialog ab = new AlertDialog(this);
			ab.initDialog();
			ab.setMessage(getResources().getString(R.string.ddl_net_prompt));
			// 设置对话框标题
			ab.setTitle(getResources().getString(R.string.ddl_app_name));

			// 获取对话框中的按钮控件 并设置显示标题
			Button yesButton = ab.getButtonYes();
			yesButton.setText(getResources().getString(R.string.ddl_setting));
			yesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens system settings with request code 0; this class's onActivityResult
					// only calls super, so returning from settings does not by itself repeat the
					// network check.
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					// 进入系统设置界面
					startActivityForResult(intent, 0);
				}
			});
			Button noButton = ab.getButtonNo();
			noButton.setText(getResources().getString(R.string.ddl_exit));
			noButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ab.myDialogCancel();
					System.exit(0);
				}
			});
			ab.myDialogShow();
		} 
		else 
		{
			// "".equals is null-safe, so a null tag reaches the second test; a null or empty tag
			// picks the constructor without a platform tag.
			if("".equals(platformTag) || platformTag == null)
			{
				au = new AutoUpdate(BaseActivity.this, R.drawable.app_icon, verUrl, testverurl, BaseActivity.this);
			}
			else
			{
				au = new AutoUpdate(BaseActivity.this, R.drawable.app_icon, verUrl, testverurl, BaseActivity.this, platformTag);
			}
			// Runs after au exists, so the subclass hook can rely on it.
			platformBreakAfterNetCheck();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Must come before any content view is set, because requestWindowFeature fails once
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ConstantUtil.init(this);
		super.onCreate(savedInstanceState);
		AutoUpdate.activity = this;
		verUrl = ConstantUtil.getStringValue("verUrl");
		testverurl = ConstantUtil.getStringValue("testverurl");
		platformTag = ConstantUtil.getStringValue("platformTag");
		
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Shows the GL surface layout until StartGame swaps in the Unity view.
		initGLSurfaceView();
		UnityPlayer.currentActivity = this;
		
		// 初始化
		SDKManager.currentActivity = this;
		// The subclass supplies a class rather than an instance, and currentActivity is assigned
		// just before this call.
		SDKManager.init(getSDKInterface());
		
		// 先判断网络是否可用
		DDLNetworkAndInit();
	}

	@Override
	protected void onDestroy() 
	{

		super.onDestroy();
		if (mUnityPlayer != null)
		{
			mUnityPlayer.quit();
		}
		if (mReceiver != null)
		{
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		if (mUnityPlayer != null)
		{
			mUnityPlayer.pause();
			// When the activity is finishing, Unity is quit here instead of waiting for onDestroy.
			if (this.isFinishing())
			{
				mUnityPlayer.quit();
			}
		}
	}

	// Resume Unity
	@Override
	protected void onResume() 
	{
		super.onResume();
		if (mUnityPlayer != null)
		{
			mUnityPlayer.resume();
		}
	}

	// This ensures the layout will be correct.
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer != null)
		{
			mUnityPlayer.configurationChanged(newConfig);
		}
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		if (mUnityPlayer != null)
		{
			mUnityPlayer.windowFocusChanged(hasFocus);
		}
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Before StartGame, every key event is reported as not handled.
		return mUnityPlayer != null ? mUnityPlayer.onKeyUp(keyCode, event) : false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return mUnityPlayer != null ? mUnityPlayer.onKeyDown(keyCode, event) : false;
	}

	/**
	 * Reuses an existing player on repeated calls. It reads hide_status_bar (default true) and
	 * gles_mode (default 1) from the player's settings, initialises the player with trueColor8888
	 * false and an RGB_565 window, then makes the player's view the whole content, replacing the
	 * GL surface layout.
	 */
	public void StartGame() 
	{
		if (mUnityPlayer == null)
		{
			mUnityPlayer = new UnityPlayer(this);
		}
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		getWindow().setFormat(PixelFormat.RGB_565);

		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);

		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);

		View v = mUnityPlayer.getView();

		setContentView(v);
		v.requestFocus();

		initReceiver();// 初始化网络监听广播
	}
    
	/**
	 * 存檔
	 **/
	public String savePhoto(final byte[] photoData, final String roleId) {
		String path = "";
		FileOutputStream outStream = null;
		try {
			File f = new File(getSDPath() + "/DCIM/Camera/" + roleId);
			Log.e("Unity", "[patch]----->" + f.getAbsolutePath());
			
			path = f.getAbsolutePath();
			outStream = new FileOutputStream(f);
			outStream.write(photoData);

			// 更新图库
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, f.toString());
			values.put(MediaStore.Images.Media.DESCRIPTION, "save image ---");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		} catch (FileNotFoundException e) {
			Log.e("Unity", "FileNotFoundException");
			e.printStackTrace();
			path = "";
		} catch (IOException e) {
			Log.e("Unity", "IOException");
			e.printStackTrace();
			path = "";
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	public void captureTexture(final byte type, final String roleId, final String savePath) {
		// type is stored as a byte extra, so it has to be read back as a byte.
		Intent callTake = new Intent(this, CameraActivity.class); 
		
		callTake.putExtra("type", type);
		callTake.putExtra("roleId", roleId);
		callTake.putExtra("savePath", savePath);
		startActivity(callTake);
	}
	
	// set birthday display
	@CalledByU3D
	public void showBirthdaySet()
	{
		// Sends "create" with no birthday extra, unlike changeBirthdaySet, which also passes the
		// current value.
		Intent i = new Intent(BaseActivity.this, BirthdayActivity.class);
		i.putExtra("type", "create");
		startActivity(i);
	}
	
	// change birthday display
	@CalledByU3D
	public void changeBirthdaySet(String birthday)
	{
		Intent i = new Intent(BaseActivity.this, BirthdayActivity.class);
		i.putExtra("type", "change");
		i.putExtra("birthday", birthday);
		startActivity(i);
	}

	protected void initGLSurfaceView() 
	{
		// The layout and its container are looked up by name at run time; the layout must contain
		// a LinearLayout with id activity_layout, or the cast or addView fails.
		PhoneGLSurfaceView phoneGLSurfaceView = new PhoneGLSurfaceView(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View activity_main = inflater.inflate(
				ResourceUtil.getLayoutId(BaseActivity.this, "main"), null);
		LinearLayout activity_layout = (LinearLayout) activity_main
				.findViewById(ResourceUtil.getId(BaseActivity.this,
						"activity_layout"));
		activity_layout.addView(phoneGLSurfaceView);
		setContentView(activity_main);
	}

	public void getShowChooseOptions() 
	{
		// Posted to the main looper with a 100 ms delay, so the call can come from any thread;
		// PhoneFixed receives both this activity and mHandler.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
		{

			@Override
			public void run() 
			{
				PhoneFixed pf = new PhoneFixed(BaseActivity.this, mHandler);
				pf.showChooseOptions();
			}

		}, 100);
	}

	@CalledByU3D
	public void showFeedBackDialog(String code, String message)
    {
    }
    
	public void showToast(String messages) 
	{
		// Only stores the text; the toast appears when mHandler handles code 3.
		_message = messages;
		mHandler.sendEmptyMessage(3);
	}
	
	protected void initAutoUpdate()
	{
		// au is null if the network check failed, so this must run only after a successful
		// DDLNetworkAndInit.
		au.Check();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public abstract Class<? extends SDKInterface> getSDKInterface();
	
	public abstract void platformBreakAfterNetCheck();
	
	public boolean isBasePackage()
	{
		return au.isBasePackage();
	}
	
	public void showDownloadExtraPackage()
	{
		au.showDownloadExtraPackage();
	}
	
	public String getExtraPackageSize()
	{
		return au.getExtraPackageSize();
	}
	
    public String getServers()
    {
		// The "section" property gives the server count; a missing or empty value leaves 0 and an
		// empty list, and a non-numeric value throws NumberFormatException.
		int serverCount = 0;
		String section = appConfig.getPropertie("section");
		if (CommonUtils.isNotEmpty(section))
		{
			serverCount = Integer.parseInt(section);
			Log.d("Unity", "========serverCount=======" + serverCount);
		}
		serverList = new ArrayList<ServerBean>(serverCount);
		String ismaintain = appConfig.getPropertie("ismaintain");
		String strmaintain = appConfig.getPropertie("strmaintain");

		for (int i = 0; i < serverCount; i++)
		{
			ServerBean bean = new ServerBean();
			// Properties are numbered from 1, so section "2" reads sectionname1 and sectionname2;
			// each sectionstateN must parse as an int.
			int sectionNum = i + 1;
			bean.name = appConfig.getPropertie("sectionname" + sectionNum);
			bean.ip = appConfig.getPropertie("sectionip" + sectionNum);
			bean.state = Integer.parseInt(appConfig.getPropertie("sectionstate" + sectionNum));
			bean.stateMessage = appConfig.getPropertie("sectionstatestr" + sectionNum);
			bean.section = appConfig.getPropertie("sectionrecommend" + sectionNum);
			bean.id = appConfig.getPropertie("sectionsortid" + sectionNum);// 第几个服
			// When ismaintain is "1", every server is forced to state 1 with the strmaintain text,
			// overriding its own values.
			if ("1".equals(ismaintain))
			{ // 服务器维护
				bean.state = 1;
				bean.stateMessage = strmaintain;
			}
			serverList.add(bean);
		}
		return getServerJson(serverList);
    }
}
