/*
 * Shows a customer-service menu with phone, online and case entries, and acts on each tap only
 * after a network check passes. onCreate reads the user, server and role name from the launching
 * intent, and for a guest first sends a permission request whose reply in requestSuccess may move
 * the guest to the binding screen. The phone entry requests a contact list; requestSuccess stores
 * it in list and shows either a text-only dialog or a tappable list whose rows onItemClick dials.
 * The online and case entries store a VelritoCSUser on the VelritoBasePlatform singleton, then
 * start their own activity. setLandScape and setVertical size every view from the screen
 * dimensions.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsPhoneAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestCanPermissionAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoCsPhoneAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;

@ContentViewInject(name = "velrito_cs_index", defType = "layout")
public class VelritoCsCenterActivity extends VelritoBaseView implements AdapterView.OnItemClickListener {

	/**
	 * The reply to getCsPhone is read in requestSuccess, which takes the cslist from replies of
	 * request type 20.
	 */
	@ActionInject
	private VelritoCsPhoneAction action;
	@ViewInject(name = "velrito_header_back", onClick = "onClick")
	private Button back;
	@ViewInject(name = "velrito_header_logo")
	private ImageView logo;
	@ViewInject(name = "eff_cs_center_title")
	private TextView title;
	@ViewInject(name = "eff_cs_phone_image")
	private ImageView phoneImage;
	@ViewInject(name = "eff_cs_phone_text")
	private TextView phoneText;
	@ViewInject(name = "eff_cs_phone_line")
	private TextView phoneLine;
	@ViewInject(name = "eff_cs_phone_right")
	private ImageView phoneRightImage;
	@ViewInject(name = "eff_cs_phone", onClick = "onClick")
	private RelativeLayout csPhone;
	@ViewInject(name = "eff_cs_online_image")
	private ImageView onlineImage;
	@ViewInject(name = "eff_cs_online_text")
	private TextView onlineText;
	@ViewInject(name = "eff_cs_online_line")
	private TextView onlineLine;
	@ViewInject(name = "eff_cs_online_right")
	private ImageView onlineRightImage;
	@ViewInject(name = "eff_cs_online", onClick = "onClick")
	private RelativeLayout csOnline;
	@ViewInject(name = "eff_cs_case_image")
	private ImageView caseImage;
	@ViewInject(name = "eff_cs_case_text")
	private TextView caseText;
	@ViewInject(name = "eff_cs_case_line")
	private TextView caseLine;
	@ViewInject(name = "eff_cs_case_right")
	private ImageView caseRightImage;
	@ViewInject(name = "eff_cs_case", onClick = "onClick")
	private RelativeLayout csCase;
	@ViewInject(name = "eff_cs_logo")
	private ImageView csLogo;

	@ViewInject(defType = "id", name = "eff_top")
	private RelativeLayout top;
	/**
	 * Set only by showPhoneList; onItemClick dismisses it when the cancel row is tapped.
	 */
	private Dialog dialog;
	/**
	 * Filled from the cslist of a type-20 reply. onItemClick indexes it by row position, so it has
	 * to be the same list the adapter shows, including the cancel row that showPhoneList appends.
	 */
	private ArrayList<VelritoCsPhoneInfo> list;
	/**
	 * server, user and roleName come from the launching intent in onCreate; the online and case
	 * entries dereference user and server without a null check.
	 */
	private VelritoServerInfo server;
	private VelritoUser user;
	private String roleName;
	@ActionInject
	private VelritoGuestCanPermissionAction permissionAction;

	@Override
	public void init() {
		super.init();
	}

	/**
	 * Bound through onClick = "onClick" on the back button and the three entries. The entries act
	 * only when VelritoSDKUtil.checkNetworkState passes; otherwise showAlertDialog is shown.
	 */
	public void onClick(View view) {
		if (view == back) {
			finish();
		}
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showAlertDialog();
		} else {
			if (view == csPhone) {
				// The loading indicator stays until requestSuccess or requestFail calls
				// disLoading.
				showLoading();
				action.getCsPhone();
			}
			if (view == csOnline) {
				// The CS user is built from the login id, session id, server name, role name, the
				// game_name resource, the fixed code "DUKR" and the server id.
				VelritoBasePlatform.getInstance().setCsuser(
						new VelritoCSUser(user.getLoginId(), user
								.getSessionid(), server.getName(), roleName,
								getResString("game_name"), "DUKR",
								server.getServerid()));
				Intent intent = new Intent();
				intent.setClass(this, VelritoOnlineCSActivity.class);
				// The user is passed on under the same "userinfo" key that this screen reads in
				// onCreate.
				intent.putExtra("userinfo", user);
				startActivity(intent);
			}
			if (view == csCase) {
				VelritoBasePlatform.getInstance().setCsuser(
						new VelritoCSUser(user.getLoginId(), user.getSessionid(), server.getName(),
								roleName, getResString("game_name"),
								"DUKR", server.getServerid()));
				Intent intent = new Intent();
				intent.setClass(this, VelritoCsCaseActivity.class);
				intent.putExtra("userinfo", user);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		user = intent.getParcelableExtra("userinfo");
		server = intent.getParcelableExtra("serverinfo");
		roleName = intent.getStringExtra("rolename");
		if (user != null) {
			// Only a guest triggers the permission request; for other users, or when no user was
			// passed, the menu is usable straight away. server is dereferenced here without a
			// check.
			if (VelritoSDKUtil.isGuest(user.getState())) {
				showLoading();
				permissionAction.guestCanPermission("DUKR", server.getServerid(),
						user.getLoginId());
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// The last row is the cancel row that showPhoneList appends, whose number is the empty
		// string.
		String phoneNumber = list.get(position).getPhoneNumner();
		// A real number starts ACTION_CALL with a tel URI, for example "123" becomes "tel:123";
		// Android dials directly for this action only with the CALL_PHONE permission. The empty
		// number of the cancel row only closes the dialog.
		if (!"".equals(phoneNumber)) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phoneNumber));
			startActivity(intent);
		} else {
			dialog.dismiss();
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// The request-26 reply is read without checking isSuccess(). Status "1" sends a guest to
		// the binding screen with bindType 500, and this screen finishes; a reply without a status
		// leaves the guest here.
		if (form.getRequestType() == 26) {
			if ("1".equals(String.valueOf(form.getData().get("status")))) {
				Intent intent = new Intent();
				intent.setClass(this, VelritoBindActivity.class);
				intent.putExtra("bindType", 500);
				intent.putExtra("serverinfo", server);
				intent.putExtra("roleName", roleName);
				intent.putExtra("userinfo", user);
				startActivity(intent);
				finish();
			}
		} else {
			// All replies other than type 26 are read only when isSuccess is true, so a failed
			// type-20 reply shows nothing.
			if (form.isSuccess()) {
				if (form.getRequestType() == 20) {
					if (form.getData() != null) {
						if (form.getData().get("cslist") != null) {
							list = (ArrayList<VelritoCsPhoneInfo>) form.getData().get("cslist");
							String imei = VelritoSDKUtil
									.getIMEI(VelritoCsCenterActivity.this);
							// A null or empty IMEI gets the text-only dialog built by showNoPhone;
							// any other value gets the tappable list.
							if (imei == null || "".equals(imei)) {
								showNoPhone(list);
							} else {
								showPhoneList(list);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		{
			// The float pairs used first here are followed by integer sizes computed from the
			// screen size, and the integer calls come later for csLogo, csPhone, csOnline and
			// csCase.
			su.setViewLayoutParams(top, 1.0f, 0.145833333f);
			su.setViewLayoutParams(back, 0.140625f, 0.069444445f);
			// Back-button text is 0.048611112 of the screen height in pixels, for example 52.5 px
			// on a 1080-pixel-high screen.
			back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f * su.getScreenHeight());
			su.setViewLayoutParams(logo, 0.1171875f, 0.10694444f);
			su.setViewLayoutParams(title, 1.0f, 0.11666667f);

			su.setViewLayoutParams(csPhone, 0.8125f, 0.11666667f);
			su.setViewLayoutParams(csOnline, 0.8125f, 0.11666667f);
			su.setViewLayoutParams(csCase, 0.8125f, 0.11666667f);

			su.setViewLayoutMagin(csLogo, 35.0f / 640.0f, 1);
			// Landscape uses the eff_cs_logo_lan drawable; setVertical switches back to
			// eff_cs_logo.
			csLogo.setBackgroundResource(getVelritoResIdForDrawable("eff_cs_logo_lan"));
			su.setViewLayoutMagin(csPhone, 35.0f / 640.0f, 1);// 一级标题距logo距离
			su.setViewLayoutMagin(csOnline, 20.0f / 720.0f, 1);// 20分组距离

			su.setViewLayoutMagin(csCase, 20.0f / 720.0f, 1);// 20分组距离

			// The logo keeps a 443:336 ratio to the screen height; at height 1080 it is
			// 1080*443/336 = 1423 wide and 1080*13/72 = 195 high.
			su.setViewLayoutParams(
					csLogo,
					su.getScreenHeight(this) * 443
							/ 336,
					su.getScreenHeight(this) * 13 / 72);
			// Sizes are scaled from a 1280x720 design. Multiplying before dividing keeps integer
			// truncation to a single step: on 1920x1080, each entry is 1920*1040/1280 = 1560 by
			// 1080*80/720 = 120.
			su.setViewLayoutParams(csPhone, su.getScreenWidth(this) * 1040
					/ 1280, su.getScreenHeight(this) * 80 / 720);
			su.setViewLayoutParams(csOnline, su.getScreenWidth(this) * 1040
					/ 1280, su.getScreenHeight(this) * 80 / 720);// 80二级标题高
			su.setViewLayoutParams(csCase, su.getScreenWidth(this) * 1040 / 1280,
					su.getScreenHeight(this) * 80 / 720);
			su.setViewLayoutParams(phoneImage,
					su.getScreenHeight(this) * 60 / 720,
					su.getScreenHeight(this) * 60 / 720);
			su.setViewLayoutParams(onlineImage,
					su.getScreenHeight(this) * 60 / 720,
					su.getScreenHeight(this) * 60 / 720);
			su.setViewLayoutParams(caseImage,
					su.getScreenHeight(this) * 60 / 720,
					su.getScreenHeight(this) * 60 / 720);

			su.setViewLayoutParams(phoneText, su.getScreenWidth(this) * 600
					/ 1280, su.getScreenHeight(this) * 75 / 720);// 二级标题宽
			// Each separator line is a fixed 2 px high, and its width scales with the screen.
			su.setViewLayoutParams(phoneLine, su.getScreenWidth(this) * 1000
					/ 1280, 2);
			su.setViewLayoutParams(onlineText, su.getScreenWidth(this) * 600
					/ 1280, su.getScreenHeight(this) * 85 / 720);// 二级标题宽
			su.setViewLayoutParams(onlineLine, su.getScreenWidth(this) * 1000
					/ 1280, 2);
			su.setViewLayoutParams(caseText, su.getScreenWidth(this) * 600
					/ 1280, su.getScreenHeight(this) * 85 / 720);// 二级标题宽
			su.setViewLayoutParams(caseLine, su.getScreenWidth(this) * 1000
					/ 1280, 2);
			// Text sizes scale with the screen height: at 1080 the title is 60 px and each entry
			// is 37.5 px.
			float titleSize = 0.055555556f * su.getScreenHeight();
			float itemSize = 0.034722224f * su.getScreenHeight();
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
			onlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
			caseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
		}
	}

	@Override
	public void setVertical() {
		super.setVertical();
		{
			// Portrait sizes scale from a 720-wide design using only the screen width.
			su.setViewLayoutParams(top, 1.0f, 0.0828125f);
			su.setViewLayoutParams(back, 0.25f, 0.0390625f);
			back.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.048611112f);
			su.setViewLayoutParams(logo, 38.0f
					/ 180.0f, 0.0609375f);
			su.setViewLayoutParams(title, 1.0f, 0.065625f);

			su.setViewLayoutMagin(csLogo, 35.0f / 640.0f, 1);
			su.setViewLayoutMagin(csPhone, 35.0f / 640.0f, 1);// 一级标题距logo距离
			su.setViewLayoutMagin(csOnline, 20.0f / 720.0f, 1);// 20分组距离

			su.setViewLayoutMagin(csCase, 20.0f / 720.0f, 1);// 20分组距离

			// At width 1080 the logo is 1080*680/720 = 1020 wide and 1080*5780/20808 = 300 high.
			su.setViewLayoutParams(
					csLogo,
					su.getScreenWidth(this) * 680
							/ 720,
					su.getScreenWidth(this) * 5780 / 20808);
			csLogo.setBackgroundResource(getVelritoResIdForDrawable("eff_cs_logo"));
			// On a 1080-wide screen each entry is 1020 by 150 and each icon is 1080*85/720 = 127
			// square.
			su.setViewLayoutParams(csPhone, su.getScreenWidth(this) * 680 / 720,
					su.getScreenWidth(this) * 100 / 720);
			su.setViewLayoutParams(csOnline, su.getScreenWidth(this) * 680
					/ 720, su.getScreenWidth(this) * 100 / 720);// 二级标题高
			su.setViewLayoutParams(csCase, su.getScreenWidth(this) * 680 / 720,
					su.getScreenWidth(this) * 100 / 720);
			su.setViewLayoutParams(phoneImage,
					su.getScreenWidth(this) * 85 / 720,
					su.getScreenWidth(this) * 85 / 720);
			su.setViewLayoutParams(onlineImage,
					su.getScreenWidth(this) * 85 / 720,
					su.getScreenWidth(this) * 85 / 720);
			su.setViewLayoutParams(caseImage,
					su.getScreenWidth(this) * 85 / 720,
					su.getScreenWidth(this) * 85 / 720);

			su.setViewLayoutParams(phoneText, su.getScreenWidth(this) * 450 / 720, su.getScreenWidth(this) * 85 / 720);// 二级标题宽
			su.setViewLayoutParams(phoneLine, su.getScreenWidth(this) * 620
					/ 720, 2);
			su.setViewLayoutParams(onlineText, su.getScreenWidth(this) * 450 / 720, su.getScreenWidth(this) * 85 / 720);// 二级标题宽
			su.setViewLayoutParams(onlineLine, su.getScreenWidth(this) * 620
					/ 720, 2);
			su.setViewLayoutParams(caseText, su.getScreenWidth(this) * 450 / 720, su.getScreenWidth(this) * 85 / 720);// 二级标题宽
			su.setViewLayoutParams(caseLine, su.getScreenWidth(this) * 620
					/ 720, 2);
			// Both text sizes follow the width in portrait: at 1080 the title is 60 px and each
			// entry is 52.5 px.
			float titleSize = 0.055555556f * su.getScreenWidth();
			float itemSize = su.getScreenWidth() * 0.048611112f;
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
			onlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
			caseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize);
		}
	}

	/**
	 * Lists every entry as a line of text with no dialing. An area "A" with number "123" adds
	 * "A:123\n", and the joined text fills the eff_no_phone format string.
	 */
	public void showNoPhone(ArrayList<VelritoCsPhoneInfo> list) {
		StringBuffer info = new StringBuffer();
		for (VelritoCsPhoneInfo phoneInfo : list) {
			info.append(phoneInfo.getArea()).append(":")
					.append(phoneInfo.getPhoneNumner()).append("\n");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResString("velrito_hint"));
		builder.setMessage(String.format(getResString("eff_no_phone"),
				info.toString()));
		builder.setIcon(getVelritoResIdForDrawable("eff_logo"));
		// The negative button only calls dissAlertDialog.
		builder.setNegativeButton(getResString("velrito_retry"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dissAlertDialog();
					}
				});

		builder.create().show();
	}

	public void showPhoneList(ArrayList<VelritoCsPhoneInfo> list) {
		// A new Dialog replaces the field on every call.
		dialog = new Dialog(VelritoCsCenterActivity.this, getVelritoResId("CustomProgressDialog", "style"));
		View view = View.inflate(this, getVelritoResId("velrito_cs_phone", "layout"), null);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);// 设置透明
		dialog.setContentView(view);
		// Touches outside the dialog don't close it; the cancel row closes it through onItemClick.
		dialog.setCanceledOnTouchOutside(false);
		ListView listView = (ListView) view.findViewById(getVelritoResId("eff_cs_phone_list", "id"));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		listView.setLayoutParams(params);
		// The cancel row is appended to the caller's list, which is the same object as the list
		// field, so the positions seen in onItemClick match the rows shown.
		VelritoCsPhoneInfo phoneinfo = new VelritoCsPhoneInfo();
		phoneinfo.setArea(getResString("velrito_canel"));
		phoneinfo.setPhoneNumner("");
		list.add(phoneinfo);
		VelritoCsPhoneAdapter adapter = new VelritoCsPhoneAdapter(this,
				su.getScreenHeight(), su.getScreenWidth(), list);
		listView.setAdapter(adapter);
		// Taps on rows go to this activity's onItemClick.
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		dialog.show();
	}

}
