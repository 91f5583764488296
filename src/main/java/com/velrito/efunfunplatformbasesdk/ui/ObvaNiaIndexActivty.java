/*
 * Shows a payment screen for the user, server and role passed in the launching intent. onCreate
 * checks the network, then either asks whether a guest may pay or goes straight to getPayList,
 * which sends a session check and a pay-list request together. Replies return through
 * requestSuccess and requestFail, told apart by request type. The pay-list reply fills the
 * ListView, and tapping an entry opens VelritoWebPayActivity with a built or supplied URL. The
 * Google Play row instead hands the same user, server and role to VelritoGooglePayActivity.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckSessionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoGetPayListAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestCanPermissionAction;
import com.velrito.efunfunplatformbasesdk.adapter.ObvaNiaItemAdapter;
import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;
import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;

import java.util.List;
import java.util.Map;

/**
 * 韩国充值主界面
 *
 */
@ContentViewInject(defType = "layout", name = "velrito_pay_root")
public class ObvaNiaIndexActivty extends VelritoBaseView implements AdapterView.OnItemClickListener {
	@ViewInject(name = "velrito_header_back", defType = "id", onClick = "onClick")
	private Button back;
	@ViewInject(defType = "id", name = "velrito_header_logo")
	private ImageView logo;
	@ViewInject(name = "eff_top", defType = "id")
	private RelativeLayout top;
	@ViewInject(name = "eff_pay_index_title")
	private TextView title;
	@ViewInject(defType = "id", name = "eff_pay_list_root")
	private RelativeLayout listLayout;
	@ViewInject(defType = "id", name = "eff_pay_role_layout")
	private LinearLayout role_serverLayout;
	@ViewInject(defType = "id", name = "eff_pay_google", onClick = "onClick")
	private LinearLayout googlePlayLayout;
	@ViewInject(defType = "id", name = "eff_pay_list", itemClick = "onItemClick")
	private ListView list;
	@ViewInject(defType = "id", name = "eff_paylist_loading")
	private ProgressBar listLoading;
	@ViewInject(defType = "id", name = "eff_google_logo")
	private ImageView googleLogo;
	@ViewInject(name = "eff_google_text")
	private TextView googleText;
	@ViewInject(name = "eff_pay_role")
	private TextView roleView;
	@ViewInject(name = "eff_pay_server")
	private TextView serverView;
	@ActionInject
	private VelritoGetPayListAction payListaction;
	@ActionInject
	private VelritoCheckSessionAction checkSessionAction;
	@ActionInject
	private VelritoGuestCanPermissionAction permissionAction;

	/**
	 * user, server and roleName come from the "userinfo", "serverinfo" and "role" extras in
	 * onCreate and are reused by every request, URL and forwarded intent below. roleName's ""
	 * default is overwritten by whatever getStringExtra returns.
	 */
	private VelritoUser user;
	private VelritoServerInfo server;
	private String roleName = "";
	private ObvaNiaItemAdapter newPayAdapter;
	/**
	 * Filled only by a successful request type 13 reply. onItemClick indexes it with the tapped
	 * row position, so it must stay in the order handed to the adapter.
	 */
	private List<ObvaNiaEntry> payEntryList;

	/*
	 * 点击物理键回退
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Closes the screen and reports close code 0 to the platform page listener, the same two
		// steps the header back button runs in onClick.
		this.finish();
		VelritoBasePlatform.getInstance().getPageListener().onPageClosed(0);
	}

	@Override
	public void init() {
		super.init();
	}

	public void onClick(View who) {
		if (who == back) {
			this.finish();
			VelritoBasePlatform.getInstance().getPageListener().onPageClosed(0);
		}

		// Focusability is cleared right after starting the Google pay screen and set back to true
		// in onResume once this screen returns to the front.
		if (who == googlePlayLayout) {
			Intent intent = new Intent(ObvaNiaIndexActivty.this, VelritoGooglePayActivity.class);
			intent.putExtra("uid", user.getLoginId());
			intent.putExtra("sv", server.getServerid());
			intent.putExtra("gameCode", "DUKR");
			intent.putExtra("serverName", server.getName());
			intent.putExtra("roleName", roleName);
			intent.putExtra("userinfo", user);
			intent.putExtra("serverinfo", server);
			startActivity(intent);
			googlePlayLayout.setFocusable(false);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so any layout code the base class runs during
		// creation already sees roleName and server.
		roleName = getIntent().getStringExtra("role");
		server = (VelritoServerInfo) getIntent().getParcelableExtra("serverinfo");
		user = (VelritoUser) getIntent().getParcelableExtra("userinfo");
		super.onCreate(savedInstanceState);
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showToast(getResString("velrito_email_net_not_use"));
			finish();
		} else {
			// Guests go through the permission request first. Its type 26 reply either redirects
			// to binding or calls getPayList, so the list is requested from one branch or the
			// other.
			if (VelritoSDKUtil.isGuest(user.getState())) {
				showLoading();
				permissionAction.guestCanPermission("DUKR", server.getServerid(), user.getLoginId());
			} else {
				getPayList();
			}
		}
	}

	/**
	 * 获取充值列表
	 */
	private void getPayList() {
		// Both requests are sent at once and every reply calls disLoading, so the loading dialog
		// closes on whichever reply comes first. listLoading is hidden when the type 13 success
		// reply arrives. The network type is turned into a string by concatenating it with "".
		showLoading();
		checkSessionAction.checkSession(user);
		payListaction.getPayList(VelritoSDKUtil.checkNetworkType(this) + "", user.getLoginId(), server.getServerid());
		listLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * 跳登陆页
	 */
	private void toLogingPage(String type) {
		// Clears the platform's static LOGIN_TYPE_FLAG before opening the login screen with the
		// given type. This screen itself stays open.
		VelritoBasePlatform.LOGIN_TYPE_FLAG = false;
		Intent intent = new Intent(ObvaNiaIndexActivty.this, VelritoLoginActivity.class);
		intent.putExtra("logintype", type);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Type 0 entries get a URL built from the "eff_newpay_weburl" resource plus query
		// parameters. Any other type opens the entry's own skip URL unchanged.
		ObvaNiaEntry payEntry = payEntryList.get(position);
		/**
		 * 如果充值类型为0，则跳webview
		 */
		if (payEntry.getType() == 0) {
			String payUrl = getResString("eff_newpay_weburl");
			// Every parameter here starts with "&", so the base URL in the resource must already
			// carry a query part.
			payUrl += "&gameCode=" + "DUKR";
			payUrl += "&glodCode=" + payEntry.getGold_code();
			payUrl += "&wireless=" + VelritoSDKUtil.checkNetworkType(this);
			payUrl += "&languageCode=" + "KO_KR";
			payUrl += "&sessionID=" + user.getSessionid();
			payUrl += "&uid=" + user.getLoginId();
			payUrl += "&sc=" + server.getServerid();
			payUrl += "&roleName=" + roleName;
			payUrl += "&scName=" + server.getName();
			payUrl += "&areaCode=" + payEntry.getAreacode();
			// Math.random appends a value in [0, 1), for example "&ram=0.41", so successive URLs
			// differ.
			payUrl += "&ram=" + Math.random();

			Intent intent = new Intent(ObvaNiaIndexActivty.this, VelritoWebPayActivity.class);
			intent.putExtra("url", payUrl);
			startActivity(intent);

		} else {
			String skipUrl = payEntry.getSkip_url();
			Intent intent = new Intent(ObvaNiaIndexActivty.this, VelritoWebPayActivity.class);
			intent.putExtra("url", skipUrl);
			startActivity(intent);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		googlePlayLayout.setFocusable(true);
	}

	@Override
	public void requestFail(Form form) {
		this.disLoading();
		// A type 13 failure hides the whole list area. A type 9 failure shows the no-network toast
		// and closes the screen.
		if (form.getRequestType() == 13) {
			listLayout.setVisibility(View.GONE);
		}
		if (form.getRequestType() == 9) {
			showToast(getResString("eff_no_network"));
			finish();
		}

	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// For request type 9, any code other than "1000", including a missing one, opens the login
		// page with type "switchaccount".
		if (form.getRequestType() == 9) {
			Map<String, Object> map = form.getData();
			if (!"1000".equals(map.get("code"))) {
				toLogingPage("switchaccount");
			}
		}
		if (form.getRequestType() == 13) {
			listLoading.setVisibility(View.GONE);
			Map<String, Object> data = form.getData();
			String code = (String) data.get("code");
			VelritoLog.e("tag", "code = " + code);
			// Only code "91000" shows the list area. With a null or empty "payitem", the area is
			// shown but the ListView's visibility is left as the layout set it. Any other code
			// hides the area.
			if ("91000".equals(code)) {
				listLayout.setVisibility(View.VISIBLE);
				payEntryList = (List<ObvaNiaEntry>) data.get("payitem");
				if (payEntryList != null && payEntryList.size() > 0) {
					VelritoLog.e("tag", "payEntryList = " + payEntryList.size());
					list.setVisibility(View.VISIBLE);
					// This adapter is sized from the base view's screenHeight and screenWidth
					// fields, while the orientation methods below rebuild it from su's screen
					// size.
					newPayAdapter = new ObvaNiaItemAdapter(this, payEntryList, this.screenHeight, this.screenWidth);
					list.setAdapter(newPayAdapter);
					list.setOnItemClickListener(this);
					newPayAdapter.notifyDataSetChanged();
				}
			} else {
				listLayout.setVisibility(View.GONE);
			}
		}
		/**
		 * 游客是否需要先绑定邮箱才能充值
		 */
		if (form.getRequestType() == 26) {
			Map<String, Object> map = (Map<String, Object>) form.getData();
			// Status "1" means the guest must bind an account first, and any other value (or none)
			// goes on to load the pay list.
			String status = String.valueOf(map.get("status"));
			if ("1".equals(status)) {
				// The bind screen receives type 501 plus the same server, role and user. This
				// screen then finishes instead of loading the list.
				Intent bindIntent = new Intent(this, VelritoBindActivity.class);
				bindIntent.putExtra("bindType", 501);
				bindIntent.putExtra("serverinfo", server);
				bindIntent.putExtra("roleName", roleName);
				bindIntent.putExtra("userinfo", user);
				startActivity(bindIntent);
				this.finish();
			} else {
				getPayList();
			}
		}

	}

	/**
	 * 横版
	 */
	public void setLandScape() {
		// Some calls pass fractions such as 140f / 960f, others pixel values from su's screen
		// size. At a screen height of 720, the Google Play row is 720 * 1 / 7 = 102 px after
		// integer division. The list divider is 720 / 75 = 9 px, the title text is 0.06944445 *
		// 720 = 50 px, and the role and server text is 40 px.
		super.setLandScape();
		su.setViewLayoutParams(top, 1.0f, 140f / 960f);
		su.setViewLayoutParams(back, 135f / 960f, 0.06944445f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f * su.getScreenHeight());
		su.setViewLayoutParams(logo, 0.1171875f, 0.10694444f);
		su.setViewLayoutParams(title, 1.0f, 112f / 960f);
		su.setViewLayoutWidth(role_serverLayout, 0.96f);
		roleView.setText(getResString("eff_pay_role_text") + roleName);
		serverView.setText(getResString("eff_pay_server_text") + server.getName());

		su.setViewLayoutParams(googlePlayLayout, su.getScreenWidth() * 96 / 100, su.getScreenHeight() * 1 / 7);
		su.setViewLayoutByHeight(googleLogo, su.getScreenHeight() * 1 / 7);
		su.setViewLayoutParams(googleText, su.getScreenWidth() * 30 / 100, su.getScreenHeight() * 1 / 7);

		su.setViewLayoutWidth(list, 0.96f);
		su.setViewLayoutMagin(list, 0.013333334f, 1);
		list.setDividerHeight(su.getScreenHeight() / 75);

		/**
		 * 字体
		 */
		float titleTextSize = su.getScreenHeight() * 0.06944445f;
		float textSize = su.getScreenHeight() * 0.055555556f;
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		roleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		serverView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// The adapter is rebuilt from the current payEntryList, so after an orientation layout the
		// list shows whatever entries the last pay-list reply stored.
		newPayAdapter = new ObvaNiaItemAdapter(this, payEntryList, su.getScreenHeight(), su.getScreenWidth());
		list.setAdapter(newPayAdapter);
		list.setOnItemClickListener(this);
		newPayAdapter.notifyDataSetChanged();

	}

	/**
	 * 竖版
	 */
	public void setVertical() {
		// Follows the same steps as setLandScape, but text scales with screen width, and the
		// Google Play row also gets the list's margin. Rows use 104 / 1280 of the screen height,
		// which gives 104 px at 1280 px high. At 720 px wide the title text is 50 px.
		super.setVertical();

		su.setViewLayoutParams(top, 1.0f, 106f / 1280f);
		su.setViewLayoutParams(back, 320f / 1280f, 50f / 1280f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f * su.getScreenWidth());
		su.setViewLayoutParams(logo, 0.21111111f, 78f / 1280f);
		su.setViewLayoutParams(title, 1.0f, 84f / 1280f);

		su.setViewLayoutWidth(role_serverLayout, 0.96f);
		roleView.setText(getResString("eff_pay_role_text") + roleName);
		serverView.setText(getResString("eff_pay_server_text") + server.getName());
		su.setViewLayoutParams(googlePlayLayout, su.getScreenWidth() * 96 / 100, su.getScreenHeight() * 104 / 1280);
		su.setViewLayoutByHeight(googleLogo, su.getScreenHeight() * 104 / 1280);
		su.setViewLayoutParams(googleText, su.getScreenWidth() * 40 / 100, su.getScreenHeight() * 104 / 1280);

		su.setViewLayoutWidth(list, 0.96f);
		su.setViewLayoutMagin(list, 0.013333334f, 1);
		list.setDividerHeight(su.getScreenHeight() / 75);
		su.setViewLayoutMagin(googlePlayLayout, 0.013333334f, 1);

		/**
		 * 字体
		 */
		float titleTextSize = su.getScreenWidth() * 0.06944445f;
		float textSize = su.getScreenWidth() * 0.055555556f;

		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		roleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		serverView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		newPayAdapter = new ObvaNiaItemAdapter(this, payEntryList, su.getScreenHeight(), su.getScreenWidth());
		list.setAdapter(newPayAdapter);
		list.setOnItemClickListener(this);
		newPayAdapter.notifyDataSetChanged();

	}

}
