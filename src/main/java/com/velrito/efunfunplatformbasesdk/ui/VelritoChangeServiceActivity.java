/*
 * Shows a server-picker screen. onCreate shows a loading indicator and asks the injected action
 * for the server list, and the outcome comes back through requestSuccess or requestFail. On
 * success the list fills a grid and two shortcut buttons: one for the locally saved last server
 * and one for the first server in the list. On failure the grid is hidden and the no-data text
 * becomes a retry button. A tap on a grid cell or an enabled shortcut goes through
 * callBackService, which either shows a maintenance notice or reports the choice to the platform's
 * service listener, saves it and closes the screen. setLandScape and setVertical size and place
 * every view from screen-relative factors.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoServicesAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoServiceListAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoUserServiceHelp;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

@ContentViewInject(defType = "layout", name = "velrito_services_layout")
public class VelritoChangeServiceActivity extends VelritoBaseView {
	
	private String TAG = this.getClass().getSimpleName();
	
	@ViewInject(name="velrito_header_back",onClick="onClick")
	private Button back;
	
	@ViewInject(defType="id", name="velrito_header_logo")
	private ImageView logo;
	
	@ViewInject(name="eff_top")
	private RelativeLayout top;
	
	@ViewInject(name="eff_title")
	private TextView title;
	
	@ViewInject(name="eff_lately_login",onClick="onClick")
	private TextView lateLyLogin;
	
	@ViewInject(name="eff_recommend_service", onClick="onClick")
	private TextView recommendService;
	
	@ViewInject(name="eff_services")
	private GridView services;
	
	@ViewInject(name="eff_services_bg")
	private ImageView servicesBg;
	
	@ViewInject(name="eff_lately_login_tv")
	private TextView lateLyLoginTv;
	
	@ViewInject(name="eff_recommend_service_tv")
	private TextView recommendServiceTv;
	
	/**
	 * Doubles as a message and a retry button; onClick only reacts to it while it is enabled,
	 * which requestFail turns on and an empty list turns off.
	 */
	@ViewInject(name="eff_service_no_data", onClick="onClick")
	private TextView noData;
	
	@ActionInject
	private VelritoServicesAction action;
	
	private VelritoServiceListAdapter adapter;
	
	/**
	 * Set only when a successful result has at least one server; otherwise the recommend button is
	 * disabled, so onClick does not pass it on while it is null.
	 */
	private VelritoServerInfo recommendServer;
	
	/**
	 * Can hold the locally saved server even when it is not in the fetched list, but in that case
	 * the last-login button is disabled.
	 */
	private VelritoServerInfo latelyServer;
	
	private ArrayList<VelritoServerInfo> serverInfos;
	
	/**
	 * Read from the "userinfo" intent extra; callBackService needs its login id when saving a
	 * choice.
	 */
	private VelritoUser user;
	
	private VelritoUserServiceHelp serviceHelp;
	
	/**
	 * 入口方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLoading();
		// The request goes out before init runs and before user and serviceHelp are assigned
		// below; callBackService relies on both.
		action.getServices();
		init();
		
		//得到用户信息
		user = getIntent().getParcelableExtra("userinfo");
		
		serviceHelp = new VelritoUserServiceHelp();
	}
	
	/**
	 * 请求失败时
	 */
	@Override
	public void requestFail(Form form) {
		// Shows the failure text in the no-data view and enables it, so a tap on it calls
		// action.getServices again through onClick; both shortcuts are disabled.
		disLoading();
		showToast(getResString("eff_get_service_fail"));
		services.setVisibility(View.GONE);
		noData.setVisibility(View.VISIBLE);
		lateLyLogin.setText(getResString("eff_service_no_have"));
		recommendService.setText(getResString("eff_service_no_have"));
		noData.setText(getResString("eff_get_service_fail"));
		noData.setEnabled(true);
		lateLyLogin.setEnabled(false);
		recommendService.setEnabled(false);
	}

	/**
	 * 请求成功时
	 */
	@Override
	public void requestSuccess(Form form) {
		disLoading();
		Map<String, Object> data = form.getData();
		String code = (String) data.get("code");
		// A "2001" code is treated as a failure that closes the screen, unlike requestFail, which
		// leaves a retry option.
		if (code.equals("2001")) {
			showToast(getResString("eff_get_service_fail"));
			finish();
		}else {
			serverInfos = (ArrayList<VelritoServerInfo>) data.get("serverInfos");
			//最近登陆服
			latelyServer = VelritoBasePlatform.getInstance().getLocalServerInfo(this);
			if ((latelyServer != null) && serverInfos != null && serverInfos.contains(latelyServer)) {
				int index = findIndex(serverInfos, latelyServer);
				if (index != -1) {
					latelyServer = serverInfos.get(index);
				}
				lateLyLogin.setText(latelyServer.getName());
				lateLyLogin.setEnabled(true);
			}else {
				lateLyLogin.setEnabled(false);
				lateLyLogin.setText(getResString("eff_service_no_have"));
			}
			
			//推荐服
			if (serverInfos != null && serverInfos.size() > 0) {
				recommendService.setText(serverInfos.get(0).getName());
				recommendServer = serverInfos.get(0);
				recommendService.setEnabled(true);
				services.setVisibility(View.VISIBLE);
				noData.setVisibility(View.GONE);
			}else {
				recommendService.setEnabled(false);
				recommendService.setText(getResString("eff_service_no_have"));
				services.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
				// For an empty list the no-data view is shown but disabled, so it does not retry;
				// its text is not changed here.
				noData.setEnabled(false);
			}
			
			//服务器列表
			adapter = new VelritoServiceListAdapter(this, serverInfos);
			services.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 布局初始化方法
	 */
	@Override
	public void init() {
		services.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes serverInfos, the same list that was given to the adapter.
				callBackService(serverInfos.get(position));
			}
		});
	}

	/**
	 * 横屏布局
	 */
	@Override
	public void setLandScape() {
		super.setLandScape();
		su.setViewLayoutParams(top, 1f, 0.14583333f);
		su.setViewLayoutParams(back, 0.1171875f, 0.06944445f);
		su.setViewLayoutParams(logo, 0.1171875f, 0.10694444f);
		su.setViewLayoutParams(title, 1f, 0.11666667f);
		su.setViewLayoutParams(lateLyLogin, 0.3125f, 0.097222224f);
		su.setViewLayoutParams(recommendService, 0.3125f, 0.097222224f);
		su.setViewLayoutParams(servicesBg, 0.8125f, 0.45555556f);
		su.setViewLayoutParams(services, 0.746875f, 0.3611111f);
		
		// Text sizes are raw pixels proportional to su.getScreenHeight(); if that returns 720, the
		// title gets about 50 px and the other labels about 35 px.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.06944445f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.048611112f);
		lateLyLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.048611112f);
		recommendServiceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.048611112f);
		lateLyLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.048611112f);
		recommendService.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.048611112f);
		noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.048611112f);
		
		// Because getLayoutParams is typed as ViewGroup.LayoutParams, this picks the constructor
		// that copies only width and height, so any layout rules are dropped and the view is
		// placed by these margins from the parent's top-left.
		RelativeLayout.LayoutParams latelyTitleParams = new RelativeLayout.LayoutParams(lateLyLoginTv.getLayoutParams());
		latelyTitleParams.topMargin = (int) (su.getScreenHeight() * 0.29444444f);
		// On a 1280-pixel-wide screen this left margin is 0.09375 × 1280 = 120 px, the same left
		// edge used for the grid background below.
		latelyTitleParams.leftMargin = (int) (su.getScreenWidth() * 0.09375f);
		lateLyLoginTv.setLayoutParams(latelyTitleParams);
		
		RelativeLayout.LayoutParams recommendTitleParams = new RelativeLayout.LayoutParams(recommendServiceTv.getLayoutParams());
		recommendTitleParams.topMargin = (int) (su.getScreenHeight() * 0.29444444f);
		recommendTitleParams.leftMargin = (int) (su.getScreenWidth() * 0.590625f);
		recommendServiceTv.setLayoutParams(recommendTitleParams);
		
		RelativeLayout.LayoutParams latelyParams = new RelativeLayout.LayoutParams(lateLyLogin.getLayoutParams());
		latelyParams.topMargin = (int) (su.getScreenHeight() * 0.38055557f);
		latelyParams.leftMargin = (int) (su.getScreenWidth() * 0.09375f);
		lateLyLogin.setLayoutParams(latelyParams);
		
		RelativeLayout.LayoutParams recommendParams = new RelativeLayout.LayoutParams(recommendService.getLayoutParams());
		recommendParams.topMargin = (int) (su.getScreenHeight() * 0.38055557f);
		recommendParams.leftMargin = (int) (su.getScreenWidth() * 0.590625f);
		recommendService.setLayoutParams(recommendParams);
		
		RelativeLayout.LayoutParams servicesBgParams = new RelativeLayout.LayoutParams(servicesBg.getLayoutParams());
		servicesBgParams.topMargin = (int) (su.getScreenHeight() * 0.5138889f);
		servicesBgParams.leftMargin = (int) (su.getScreenWidth() * 0.09375f);
		servicesBg.setLayoutParams(servicesBgParams);
		
		RelativeLayout.LayoutParams servicesParams = new RelativeLayout.LayoutParams(services.getLayoutParams());
		servicesParams.topMargin = (int) (su.getScreenHeight() * 0.5638889f);
		// The grid sits further in than its background; with a width of 1280 its left margin is
		// 0.125 × 1280 = 160 px.
		servicesParams.leftMargin = (int) (su.getScreenWidth() * 0.125f);
		services.setLayoutParams(servicesParams);
		// Landscape shows three server columns and portrait shows two.
		services.setNumColumns(3);
	}

	/**
	 * 竖屏布局
	 */
	@Override
	public void setVertical() {
		super.setVertical();
		su.setViewLayoutParams(top, 1f, 0.0828125f);
		su.setViewLayoutParams(back, 0.20833333f,  0.0390625f);
		su.setViewLayoutParams(logo, 0.21111111f,  0.0609375f);
		su.setViewLayoutParams(title, 1f,  0.065625f);
		su.setViewLayoutParams(lateLyLogin, 0.43055555f,  0.065625f);
		su.setViewLayoutParams(recommendService, 0.43055555f,  0.065625f);
		su.setViewLayoutParams(servicesBg, 0.9388889f,  0.6359375f);
		su.setViewLayoutParams(services, 0.85555553f,  0.584375f);
		
		// In portrait, text sizes scale with the screen width instead of the height, with the same
		// factors, while top margins still scale with the height and left margins with the width.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.06944445f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.048611112f);
		lateLyLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.048611112f);
		recommendServiceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.048611112f);
		lateLyLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.048611112f);
		recommendService.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.048611112f);
		noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.048611112f);
		
		RelativeLayout.LayoutParams latelyTitleParams = new RelativeLayout.LayoutParams(lateLyLoginTv.getLayoutParams());
		latelyTitleParams.topMargin = (int) (su.getScreenHeight() * 0.1796875f);
		latelyTitleParams.leftMargin = (int) (su.getScreenWidth() * 0.030555556f);
		lateLyLoginTv.setLayoutParams(latelyTitleParams);
		
		RelativeLayout.LayoutParams recommendTitleParams = new RelativeLayout.LayoutParams(recommendServiceTv.getLayoutParams());
		recommendTitleParams.topMargin = (int) (su.getScreenHeight() * 0.1796875f);
		recommendTitleParams.leftMargin = (int) (su.getScreenWidth() * 0.5416667f);
		recommendServiceTv.setLayoutParams(recommendTitleParams);
		
		RelativeLayout.LayoutParams latelyParams = new RelativeLayout.LayoutParams(lateLyLogin.getLayoutParams());
		latelyParams.topMargin = (int) (su.getScreenHeight() * 0.234375f);
		latelyParams.leftMargin = (int) (su.getScreenWidth() * 0.030555556f);
		lateLyLogin.setLayoutParams(latelyParams);
		
		RelativeLayout.LayoutParams recommendParams = new RelativeLayout.LayoutParams(recommendService.getLayoutParams());
		recommendParams.topMargin = (int) (su.getScreenHeight() * 0.234375f);
		recommendParams.leftMargin = (int) (su.getScreenWidth() * 0.5416667f);
		recommendService.setLayoutParams(recommendParams);
		
		RelativeLayout.LayoutParams servicesBgParams = new RelativeLayout.LayoutParams(servicesBg.getLayoutParams());
		servicesBgParams.topMargin = (int) (su.getScreenHeight() * 0.3296875f);
		servicesBgParams.leftMargin = (int) (su.getScreenWidth() * 0.030555556f);
		servicesBg.setLayoutParams(servicesBgParams);
		
		RelativeLayout.LayoutParams servicesParams = new RelativeLayout.LayoutParams(services.getLayoutParams());
		servicesParams.topMargin = (int) (su.getScreenHeight() * 0.359375f);
		servicesParams.leftMargin = (int) (su.getScreenWidth() * 0.06944445f);
		services.setLayoutParams(servicesParams);
		services.setNumColumns(2);
		
	}

	/**
	 * 按钮监听
	 */
	public void onClick(View v) {
		// Views are matched by identity; a disabled shortcut or no-data view does not fire, so the
		// null or failure cases set up elsewhere do not reach these branches.
		if (v == lateLyLogin) {
			callBackService(latelyServer);
		}else if (v == recommendService) {
			callBackService(recommendServer);
		}else if(v == back) {
			finish();
		}else if (v == noData) {
			showLoading();
			action.getServices();
		}
	}
	
	/**
	 * 选择服务器：可用时回调并保存，维护中则提示
	 * @param serverInfo
	 */
	private void callBackService(VelritoServerInfo serverInfo) {
		// Only status "0" can be selected; any other status, including null, shows the server's
		// own notice, or the default maintenance text when that notice is null or empty.
		if(!"0".equals(serverInfo.getStatus())) {
			if (serverInfo.getNoticeAlt() != null && !serverInfo.getNoticeAlt().equals("")) {
				showToast(serverInfo.getNoticeAlt());
			}else {
				showToast(getResString("eff_service_maintenance"));	
			}
		}else{
			// The listener is told before anything is saved. The choice is then stored as the
			// platform's last server, which getLocalServerInfo reads on the next visit, and as a
			// per-user record in two stores.
			VelritoBasePlatform.getInstance().getServiceListener().changeSuccess(serverInfo);
			
			VelritoBasePlatform.getInstance().saveServerInfo(this, serverInfo);
			
			VelritoUserService userService = new VelritoUserService(user.getLoginId(), serverInfo);
			serviceHelp.saveUserServer(this, userService);//保存用户服务器信息
			
			try {
				serviceHelp.saveUserServerByFile(this, userService);//保存对象到文件
			} catch (IOException e) {
				VelritoLog.e(TAG, "save file fail!");
				e.printStackTrace();
			}
			finish();
		}
	
	}
	
	/**
	 * Linear search by equals that returns the index of the first match; it returns -1 for a null
	 * or empty list, a null server, or no match.
	 */
	private int findIndex(ArrayList<VelritoServerInfo> serverInfos, VelritoServerInfo server){
		if (serverInfos == null || serverInfos.isEmpty() || server == null) {
			return -1;
		}
		
		for (int i = 0; i < serverInfos.size(); i++) {
			if (serverInfos.get(i).equals(server)) {
				return i;
			}
		}
		
		return -1;
	}
}
