/*
 * Shows a three-page account recovery screen and reacts to the server replies its pages produce.
 * init builds a VelritoFindBackBody, gives it the two injected actions, and feeds its official,
 * reset-password and try-play views to a ViewPager. Tapping a title or swiping keeps currentPage,
 * the highlighted title and the single visible underline in step. requestSuccess branches on the
 * reply's request type: type 8 maps a code to a toast, type 23 runs the recovery result dialogs,
 * and type 40 shows the server message. A successful recovery saves an account image, stores the
 * bind state in preferences and on the SD card, then opens the login screen with the account name.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onClick below compares its argument against the back button and the three title views, the
 * fields declared with onClick here.
 */
@ContentViewInject(name = "velrito_findback_acount", defType = "layout")
public class VelritoFindBackAccountActivity extends VelritoBaseView {

	@ViewInject(defType = "id", name = "velrito_header_back", onClick = "onClick")
	private Button back;
	@ViewInject(defType = "id", name = "velrito_header_logo")
	private ImageView logo;
	@ViewInject(defType = "id", name = "eff_tv_official_findback", onClick = "onClick")
	private TextView officialTitle;
	@ViewInject(defType = "id", name = "eff_tv_try_play_find_back", onClick = "onClick")
	private TextView tryPlayTitle;
	@ViewInject(defType = "id", name = "eff_reset_password", onClick = "onClick")
	private TextView resetPassword;
	@ViewInject(defType = "id", name = "eff_view_separator")
	private View separator;
	@ViewInject(defType = "id", name = "eff_vp_vPager")
	private ViewPager viewPage;
	@ViewInject(defType = "id", name = "eff_tv_page_line_1")
	private TextView line1;
	@ViewInject(defType = "id", name = "eff_tv_page_line_2")
	private TextView line2;
	@ViewInject(defType = "id", name = "eff_tv_page_line_3")
	private TextView line3;
	@ViewInject(defType = "id", name = "velrito_login_header_root")
	private RelativeLayout top;
	@ViewInject(defType = "id", name = "eff_ly_findback_title")
	private LinearLayout titleLayout;
	@ViewInject(defType = "id", name = "eff_ly_underline")
	private LinearLayout underline;
	/**
	 * Holds the selected page index: 0 is the official page, 1 reset password, 2 try play,
	 * matching the order of views.
	 */
	private int currentPage = 0;
	private VelritoFindBackBody body;
	/**
	 * The order of insertion in init fixes each page's index, and the adapter and title handlers
	 * rely on it.
	 */
	private List<View> views;
	@ActionInject
	private VelritoForgetPassAction officialAction;
	@ActionInject
	private VelritoTryPlayFindbackAction tryPlayAction;
	/**
	 * Same directory that saveBindInfo builds inline; getBindAccount reads and writes the bind
	 * account file and account images here.
	 */
	public final String filePath = FileUtil.getSdCardPath() + "/velrito/" + "DUKR";

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	@Override
	public void init() {
		super.init();
		// views must be filled before the adapter is set, because getCount and instantiateItem
		// read views.
		views = new ArrayList<View>();
		body = new VelritoFindBackBody(this);
		body.setOfficialAction(officialAction);
		body.setTryPlayAction(tryPlayAction);
		views.add(body.getOfficial());
		views.add(body.getResetPassword());
		views.add(body.getTryPlay());
		viewPage.setAdapter(new PagesAdapter());
		// Page 0 is shown first, so only line1 starts visible; onPageSelected keeps exactly one
		// underline visible after that.
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);

		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				VelritoLog.i("FindBackAccount", "onPageSelected:" + position);
				// Each branch shows its own underline, hides the other two, colours its title
				// #218ab9 and turns the other titles black; positions past 2 change nothing.
				if (position == 0) {
					currentPage = 0;
					line1.setVisibility(View.VISIBLE);
					line2.setVisibility(View.GONE);
					line3.setVisibility(View.GONE);

					officialTitle.setTextColor(Color.parseColor("#218ab9"));
					tryPlayTitle.setTextColor(Color.BLACK);
					resetPassword.setTextColor(Color.BLACK);
				} else if (position == 1) {
					currentPage = 1;
					line2.setVisibility(View.VISIBLE);
					line1.setVisibility(View.GONE);
					line3.setVisibility(View.GONE);

					officialTitle.setTextColor(Color.BLACK);
					resetPassword.setTextColor(Color.parseColor("#218ab9"));
					tryPlayTitle.setTextColor(Color.BLACK);
				} else if (position == 2) {
					currentPage = 2;
					line3.setVisibility(View.VISIBLE);
					line1.setVisibility(View.GONE);
					line2.setVisibility(View.GONE);

					officialTitle.setTextColor(Color.BLACK);
					resetPassword.setTextColor(Color.BLACK);
					tryPlayTitle.setTextColor(Color.parseColor("#218ab9"));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	class PagesAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The modulo maps any position onto the three views; because getCount is 3, positions
			// stay 0 to 2 and map to themselves.
			viewPage.removeView(views.get(position % views.size()));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page View itself is returned as the key, so isViewFromObject can match it by
			// identity.
			viewPage.addView(views.get(position % views.size()));
			return views.get(position % views.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * setCurrentItem fires onPageSelected when the page actually changes, and that handler updates
	 * the colours and underlines.
	 */
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == officialTitle) {
			viewPage.setCurrentItem(0);
			currentPage = 0;
		} else if (v == resetPassword) {
			viewPage.setCurrentItem(1);
			currentPage = 1;
		}else if(v==tryPlayTitle){
			viewPage.setCurrentItem(2);
			currentPage = 2;
		}
	}

	@Override
	public void requestFail(Form form) {
		// Hides the loading indicator before the toast so a failed request does not leave it on
		// screen.
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// The code is looked up in getVelritoMsgMap; an unknown code gives null and the generic
		// failure toast. 9905 shows its mapped text and also calls body.holdSubmit.
		if (form.getRequestType() == 8) {
			// toString throws NullPointerException if the reply has no code entry.
			String code = form.getData().get("code").toString();
			String msg = getErrorMsg(code);
			if (msg != null) {
				showToast(msg);
				if ("9905".equals(code)) {
					body.holdSubmit();
				}
			} else {
				showToast(getResString("velrito_request_faile"));
			}
		} else if (form.getRequestType() == 23) {
			final String code = form.getData().get("code").toString();
			String msg = form.getData().get("msg").toString();
			// On 10000 the reply must carry uname; both the button and cancelling the dialog go on
			// to saveUnameBitmap, so the flow continues however the dialog closes.
			if ("10000".equals(code)) {
				final String uname = form.getData().get("uname").toString();
				new AlertDialog.Builder(this)
						.setTitle(getResString("eff_find_back_dialog_title_10000"))
						.setMessage(getResString("eff_find_back_dialog_message_10000"))
						.setPositiveButton(getResString("velrito_retry"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveUnameBitmap(uname);

							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								saveUnameBitmap(uname);
							}
						}).show();

			} else if ("10008".equals(code) || "10007".equals(code)) {
				// Codes 10008 and 10007 share a message and differ only in title; the button
				// reopens login with the account from getBindAccount and closes this screen.
				String title = "";
				if ("10008".equals(code)) {
					title = getResString("eff_find_back_code_10008");
				} else {
					title = getResString("eff_find_back_dialog_title_10007");
				}
				new AlertDialog.Builder(this).setTitle(title)
						.setMessage(getResString("eff_find_back_dialog_message_10007"))
						.setPositiveButton(getResString("velrito_retry"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(VelritoFindBackAccountActivity.this,
										VelritoLoginActivity.class);
								intent.putExtra("findback_name", getBindAccount());
								startActivity(intent);
								dialog.dismiss();
								finish();
							}
						}).show();
			} else {
				// For other codes, 10004 builds its text from resources plus the code, 10009
				// replaces it with a resource string, and 10006 or 11111 append the code to the
				// server msg. Example: msg "X" with code 10006 gives "X," + error-code label +
				// "10006". Any other code shows msg unchanged.
				if ("10004".equals(code))
					msg = getResString("eff_find_back_bind_fail") + ","
							+ getResString("velrito_error_code") + code;
				else if ("10009".equals(code)) {
					msg = getResString("eff_find_back_code_10009");
				} else if("10006".equals(code)||"11111".equals(code)){
					msg =msg+","+ getResString("velrito_error_code") + code;
				}
				showToast(msg);
			}
		} else if (form.getRequestType() == 40) {
			// The cast assumes msg is a String; a null msg is passed to showToast as is.
			String msg = (String) form.getData().get("msg");
			showToast(msg);
		}
	}

	/**
	 * @Title: saveBindInfo
	 * @Description: 保存绑定状态和试玩账号，返回登录界面
	 * @param username
	 */
	private void saveBindInfo(String username) {
		// Preferences are written first; the SD card copies below are a second store that
		// getBindAccount falls back to.
		VelritoBasePlatform.getInstance().setIsBindState(this, true);
		VelritoBasePlatform.getInstance().setBindAccount(this, username);
		// Files are written only when the card is available; an IOException is printed and the
		// method still opens login.
		if (FileUtil.isSdCardAvailable()) {
			try {
				FileUtil.writeFile(FileUtil.getSdCardPath() + "/velrito/" + "DUKR",
						"isBindState_file.db", "true");
				FileUtil.writeFile(FileUtil.getSdCardPath() + "/velrito/" + "DUKR",
						"bindAccount_file.db", username);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(VelritoFindBackAccountActivity.this, VelritoLoginActivity.class);
		intent.putExtra("findback_name", username);
		startActivity(intent);
		finish();
	}

	/**
	 * @Title: saveUnameBitmap
	 * @Description: 保存账号图片
	 * @param uname
	 */
	private void saveUnameBitmap(final String uname) {
		// The drawable is found by name at runtime, so renaming the resource breaks this lookup
		// without a compile error.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
				"eff_guest_tryplay_findback_account_save", "drawable", getPackageName()));
		// 保存账号图片
		String result = VelritoBitmapUtil.saveVelritoCountBitmap(VelritoFindBackAccountActivity.this, bitmap, uname);
		// Both outcomes end in saveBindInfo; only the feedback differs, a confirmation dialog on
		// success or a toast when the util reports has_exception.
		if (!result.equals("has_exception")) {
			new AlertDialog.Builder(VelritoFindBackAccountActivity.this)
					.setPositiveButton(getResString("eff_find_back_picture_have_save"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									saveBindInfo(uname);
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							saveBindInfo(uname);
						};
					}).show();
		} else {
			showToast(getResString("eff_find_back_save_img_fail"));
			saveBindInfo(uname);
		}
	}
	/**
	 * Returns the bind account, taking preferences first and the SD file second, and syncs
	 * whichever store is missing. Example: empty preference with an existing file reads the file
	 * and copies a non-empty value back into preferences.
	 */
	private String getBindAccount() {
		VelritoBasePlatform mBasePlatform = VelritoBasePlatform.getInstance();
		String bindAccount = mBasePlatform.getBindAccount(this);
		boolean isSdFileExist = FileUtil.isFileExist(filePath, "bindAccount_file.db");
		try {
			// sp中没有帐号且独立帐号文件存在时，从文件读取
			if ("".equals(bindAccount) && isSdFileExist) {
				bindAccount = FileUtil.readFile(filePath, "bindAccount_file.db");
				if (bindAccount == null) {
					bindAccount = "";
				}
				if (!"".equals(bindAccount)) {
					// 帐号存到sp文件中
					mBasePlatform.setBindAccount(this, bindAccount);
				}
			}
			// 独立帐号文件不存在时，写入当前帐号
			else if (!isSdFileExist) {
				// Runs only when the file is absent, writing the preference value, which may be
				// empty.
				FileUtil.writeFile(filePath, "bindAccount_file.db", bindAccount);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// On a read or write failure the result reverts to the preference value, discarding
			// any partial file read.
			bindAccount = mBasePlatform.getBindAccount(this);
		}
		//如果不为空，判断账号图片是否存在
		if(!"".equals(bindAccount)){
			// Recreates the account image for a non-empty account when the png named after it is
			// missing.
			if(!FileUtil.isFileExist(filePath, "velrito_"+bindAccount+".png")){
				//如果不存在保存图片	
				Bitmap b = BitmapFactory.decodeResource(getResources(), getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save"));
				VelritoBitmapUtil.saveVelritoCountBitmap(this, b, bindAccount);
			}
		}
		// Hides loading here because this method runs from a dialog button, after requestSuccess
		// has already hidden it once.
		disLoading();
		return bindAccount;
	}
	
	
	/**
	 * The map is rebuilt on every call, so resource strings are read again each time.
	 */
	private Map<String, String> getVelritoMsgMap() {
		Map<String, String> errMaps = new HashMap<String, String>();
		errMaps.put("1006", getResString("velrito_verify_fail"));
		errMaps.put("1001", getResString("velrito_email_err"));
		errMaps.put("1005", getResString("velrito_email_format"));
		errMaps.put("1022", getResString("velrito_email_notequals"));
		errMaps.put("1020", getResString("velrito_email_sendfail"));
		errMaps.put("1021", getResString("velrito_email_err"));
		// 9905 maps to a success string, unlike the other entries, and requestSuccess treats it
		// specially.
		errMaps.put("9905", getResString("velrito_email_suc"));
		return errMaps;
	}

	private String getErrorMsg(String key) {
		return getVelritoMsgMap().get(key);
	}

	@Override
	public void setVertical() {
		// Sizes are fractions of the screen; for a 720 px wide screen the title text is 720/18 =
		// 40 px and the back text is about 35 px.
		su.setViewLayoutParams(top, 1f, 0.0828125f);
		su.setViewLayoutParams(back, 240f / 960f, 0.0390625f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f * su.getScreenWidth());
		su.setViewLayoutParams(logo, 0.21111111f, 0.0609375f);
		su.setViewLayoutParams(titleLayout, 1f, 0.06640625f);
		officialTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * (1f / 18));
		tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * (1f / 18));
		resetPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * (1f / 18));
		su.setViewLayoutParams(underline, 1f, 0.00234375f);
		// Each underline is 260/720 of the width, and the left margins grow from line1 to line3 to
		// place each one under its title.
		su.setViewLayoutParams(line1, 260f / 720, 0.00234375f);
		su.setViewLayoutMagin(line1, 0.020833334f, 0, 0, 0);
		su.setViewLayoutParams(line2, 260f / 720, 0.00234375f);
		su.setViewLayoutMagin(line2, 0.3611111f, 0, 0, 0);
		su.setViewLayoutParams(line3, 260f / 720, 0.00234375f);
		su.setViewLayoutMagin(line3, 0.6944444f, 0, 0, 0);
		body.setVertical(true);
		body.setVertical(false);
	}

	@Override
	public void setLandScape() {
		// Landscape title text uses 30/960 of the screen width, 30 px on a 960 px screen, while
		// the back text scales with the screen height.
		su.setViewLayoutParams(top, 1f, 140f / 960f);
		su.setViewLayoutParams(back, 135f / 960f, 0.06944445f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f * su.getScreenHeight());
		su.setViewLayoutParams(logo, 0.1171875f, 0.10694444f);
		su.setViewLayoutParams(titleLayout, 1f, 0.11805555f);
		officialTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * (30f / 960f));
		tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * (30f / 960f));
		resetPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * (30f / 960f));
		su.setViewLayoutParams(underline, 1f, 0.00234375f);

		su.setViewLayoutParams(line1, 240f / 960f, 0.004166667f);
		su.setViewLayoutMagin(line1, 0.0390625f, 0, 0, 0);
		su.setViewLayoutParams(line2, 240f / 960f, 0.004166667f);
		su.setViewLayoutMagin(line2, 0.3671875f, 0, 0, 0);
		su.setViewLayoutParams(line3, 240f / 960f, 0.004166667f);
		su.setViewLayoutMagin(line3, 0.7109375f, 0, 0, 0);
		body.setLandScape(true);
		body.setLandScape(false);
	}
}
