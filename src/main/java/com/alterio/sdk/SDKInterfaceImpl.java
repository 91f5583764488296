/*
 * Carries Unity game calls to the Velrito platform SDK for login, account switching and binding,
 * payment, customer service, user-service login, opening a web page and sharing a code. The login
 * callback stores the user and server info in fields that pay, bind, customer service, user
 * service and SetUrlString read, so those need a successful login first. Results go back to Unity
 * through UnityPlayer.UnitySendMessage or SDKManager message IDs, and IDs sent in are routed
 * through expandMessage. SDK calls take the current Unity activity as their context.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alterio.common.annotations.CalledByU3D;
import com.alterio.common.annotations.HasNoPayFaceUI;
import com.alterio.common.inface.SDKEnterGameInterface;
import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareCallBack;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SDKInterfaceImpl implements SDKInterface , SDKEnterGameInterface {

	private VelritoServerInfo serverInfo;
	private VelritoUser userInfo;

	private String weburl;
	/**
	 * krShareEmail posts this ID through SDKManager.sendMessage, and expandMessage then shows the
	 * email dialog.
	 */
	private static final int MSG_EMAILSHOW = 40001;
	
	private String kakaoShareURL = "https://lh3.googleusercontent.com/J4CeY28DIRC3pYst1ZIE-xfmxskjQw6jt6o_nSQqR33LwEotB6imfMwhp5yUZfizcBY=h900-rw";
	/**
	 * Carries the code from krShareEmail to emailShow; a second krShareEmail before the message is
	 * handled overwrites it.
	 */
	private String emailCode = "";

	@CalledByU3D
	@SuppressLint("SetJavaScriptEnabled")
	public void SetUrlString(String data) {
		// 处理男神女神逻辑
		data = data.replace("?", "&!&");
		// Splits on the first "?" replacement only, so for "base?1$@$0$@$2$@$30$@$99" url is
		// "base" and arguments is "1$@$0$@$2$@$30$@$99".
		String url = data.split("&!&")[0];
		String arguments = data.split("&!&")[1];
		arguments = arguments.replace("$@$", "&@&");
		// Needs at least five "$@$"-separated values, or the indexing below throws
		// ArrayIndexOutOfBoundsException; the example gives role 1, sex 0, group 2, level 30, time
		// 99.
		String[] args = arguments.split("&@&");

		String role = args[0];
		String sex = args[1];
		String group = args[2];
		String level = args[3];
		String time = args[4];
		// userInfo is null until a login callback has stored it, so calling this before login
		// throws NullPointerException.
		String userId = this.userInfo.getLoginId();
		// The hash covers the fixed prefix and then role, sex, group, level, time and userId in
		// that exact order, so changing the order or the prefix changes sign.
		String sign = Utils.getMD5("YOUR_SIGN_SALT" + role + sex + group + level
				+ time + userId);

		StringBuffer finalURL = new StringBuffer();
		finalURL.append(url);
		finalURL.append("?");
		finalURL.append("role=");
		finalURL.append(role);
		finalURL.append("&sex=");
		finalURL.append(sex);
		finalURL.append("&group=");
		finalURL.append(group);
		finalURL.append("&level=");
		finalURL.append(level);
		finalURL.append("&time=");
		finalURL.append(time);
		finalURL.append("&uid=");
		finalURL.append(userId);
		finalURL.append("&sign=");
		finalURL.append(sign);
		// 最终url
		Log.d("Unity", "=======男神女神 url:" + finalURL.toString());
		weburl = finalURL.toString();
		byte[] bytes = weburl.getBytes();
		String urlStr = null;
		try {
			urlStr = new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Activity context = UnityPlayer.currentActivity;
		// ACTION_VIEW hands the URL to whichever installed app handles it, so no web view is used
		// here.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlStr));
		context.startActivity(intent);
	}

	@Override
	public void changeAccount() {
		switchAccount();
	}

	protected void doSdkLogin() {
		Activity context = UnityPlayer.currentActivity;
		VelritoBasePlatform.getInstance().velritoLogin(context,
				new VelritoLoginListener() {
					@Override
					public void onLoginResult(VelritoUser user,
							VelritoServerInfo server) {
						// Only a result with a server stores user and server and notifies Unity; a
						// null server leaves the earlier values in place.
						if (server != null) {
							userInfo = user;
							serverInfo = server;
							// The same ID 222 is a case in expandMessage, where it starts
							// velritoUserService.
							SDKManager.SendUnityMessage(222);
						}
					}
				});
	}

	@Override
	public void enterGame() {

	}

	@Override
	public void expandMessage(int messageId) {
		// BINDACCOUNT and SEEKSERVICE come from the implemented interface; IDs without a case are
		// ignored.
		switch (messageId) {
		case BINDACCOUNT:
			bindAccount();
			break;

		case SEEKSERVICE:
			contactCustomerService();
			break;

		case 222:
			velritoUserService();
			break;
		//邮件分享
		case MSG_EMAILSHOW:
			emailShow(emailCode);
			break;
		}
	}

	@Override
	public void facebookInviter(Bundle data) {
		krShareFacebook(data);
	}

	@Override
	public void init() {
		VelritoBasePlatform.initPlatform(UnityPlayer.currentActivity);
	}

	@Override
	public void login() {
		doSdkLogin();
	}

	@Override
	public void logout() {

	}

	@Override
	@HasNoPayFaceUI
	public void pay(int type, Context bridgeContext) {
		// type and bridgeContext are not used; the payment uses the stored user, the stored server
		// and SDKManager.roleName.
		doSdkPay();

	}

	private void switchAccount() {
		Activity context = UnityPlayer.currentActivity;
		VelritoBasePlatform.getInstance().velritoSwitchAccount(context);
	}

	private void doSdkPay() {
		Activity context = UnityPlayer.currentActivity;
		// The bind listener replaces userInfo whenever a non-null user comes back, so later calls
		// use the refreshed account.
		VelritoBasePlatform.getInstance().obvaNia(context, userInfo,
				serverInfo, SDKManager.roleName, new VelritoBindListener() {

					@Override
					public void onBindResult(VelritoUser user) {
						if (user != null) {
							userInfo = user;
						}
					}
				}, new VelritoPageListener() {

					@Override
					public void onPageClosed(int pageId) {

					}
				});
	}

	private void bindAccount() {
		Activity context = UnityPlayer.currentActivity;

		// Binding a guest account replaces userInfo on success, and a null result keeps the old
		// user.
		VelritoBasePlatform.getInstance().velritoBindGuestUser(context,
				new VelritoBindListener() {

					@Override
					public void onBindResult(VelritoUser user) {
						if (user != null) {
							userInfo = user;
						}
					}
				}, userInfo);

	}

	private void contactCustomerService() {
		Activity context = UnityPlayer.currentActivity;

		VelritoBasePlatform.getInstance().velritoCSCenter(context, userInfo,
				serverInfo, SDKManager.roleName, new VelritoBindListener() {

					@Override
					public void onBindResult(VelritoUser user) {
						if (user != null) {
							userInfo = user;
						}
					}
				});

	}

	/**
	 * EFUNFUN用户服务
	 */
	private void velritoUserService() {
		final Activity context = UnityPlayer.currentActivity;
		// Computed before the SDK call and captured as final for the callback; colons become
		// underscores, so "AB:CD:EF" becomes "AB_CD_EF".
		final String keyStoreMD5 = Utils.getCertificateSHA1MD5Fingerprint(context,
				"MD5").replace(":", "_");

		VelritoBasePlatform.getInstance().velritoUserServiceLogin(context,
				userInfo, serverInfo, new VelritoUserServiceListener() {
					@Override
					public void onUserServiceResult(int result,
							String message, VelritoServerInfo serverInfo) {
						// A result of 0 sends login id, value, state and fingerprint joined by
						// "&@&" to UI_ThirdLogin.OnMessageKorea; any other result shows the SDK
						// message as a long toast.
						if (result == 0) {
							UnityPlayer.UnitySendMessage("UI_ThirdLogin",
									"OnMessageKorea", userInfo.getLoginId() + "&@&"
											+ userInfo.getValue() + "&@&"
											+ userInfo.getState() + "&@&"
											+ keyStoreMD5);
						} else {
							Toast.makeText(context, message,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * facebook 分享
	 */
	@CalledByU3D
	public void krShareFacebook(Bundle data) {
		
		Log.d("Unity", "======krShareFacebook:");

		final Activity context = UnityPlayer.currentActivity;
		String urlstr = "";
		// The scene value is captured so the success callback can return it to Unity.
		final String changjing = data.getString("DDL_CHANGJING");
		data.getString("DDL_URLPATH");

		String title = "댄스업";
		String content = "우주최강 모바일 리듬게임! 댄스 업~! 댄스배틀 한판 붙어볼텨!?";
		String href = "http://community.example/cafe";
		String image = "http://www.makeathumbnail.com/thumbnails/image546834.png";
		
		VelritoBasePlatform.getInstance().velritoFbShare(context, title, urlstr, content, href, image, new VelritoFBShareCallBack(){

			@Override
			public void onResult(boolean success) {
				Log.d("Unity", "======krShareFacebook share:" + success);
				if(success){
					// Unity's MainLogic.OnShareSuc is notified only on success, and it gets the
					// scene value from the bundle.
					UnityPlayer.UnitySendMessage("MainLogic", "OnShareSuc",changjing);
				}
				
			}
			
		});

	}

	@CalledByU3D
	public void krShareKakao(String data) {
		final Activity context = UnityPlayer.currentActivity;

		// The code from Unity is embedded between fixed text blocks, separated by blank lines.
		String message = "함께 댄스 어때요? 핫 뮤직을 들으며 친구와 함께 댄스를 춰보세요!! 댄스업에 해당 코드를 입력하시면 무료로 보상을 획득할 수 있습니다! \r\n\r\n코드："
				+ data
				+ "\r\n\r\nhttps://play.google.com/store/apps/details?id=com.valvivik.kr.dukr";
		VelritoBasePlatform.getInstance().velritoKaKaoShare(message,
				kakaoShareURL, context);

	}

	@CalledByU3D
	public void krShareLine(String data) {
		Activity context = UnityPlayer.currentActivity;
		String message = "함께 댄스 어때요? 핫 뮤직을 들으며 친구와 함께 댄스를 춰보세요!! 댄스업에 해당 코드를 입력하시면 무료로 보상을 획득할 수 있습니다! \r\n\r\n코드："
				+ data
				+ "\r\n\r\nhttps://play.google.com/store/apps/details?id=com.valvivik.kr.dukr";

		try {
			// The message is URL-encoded as UTF-8 before being passed on; Java requires UTF-8
			// support, so the catch only prints a stack trace.
			VelritoBasePlatform.getInstance().velritoLineShare(context, URLEncoder.encode(message, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@CalledByU3D
	public void krShareEmail(String data) {
		emailCode = data;
		// The dialog is not built here but when expandMessage receives MSG_EMAILSHOW, reading
		// emailCode at that time.
		SDKManager.sendMessage(MSG_EMAILSHOW);

	}
	
	private void emailShow(final String data) {
		final Activity context = UnityPlayer.currentActivity;
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle("댄스업 추천");
		dialog.setMessage("친구한테 댄스업을 추천합니다.친구가 해당 코드를 입력하시면 서로 추가 보상을 획득할 수 있습니다.\r\n코드：" + data);
		dialog.setPositiveButton("메일추천", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String msg = "함께 댄스 할래요？ 헛 뮤직을 즐기면서 친구와 같이 댄스 합시다!! 댄스업에 해당 코드를 입력하시면 무료 보상을 획득할 수 있습니다!\r\n\r\n코드："
						+ data
						+ "\r\n\r\n댄스업은 무료로 이용할 수 있는 댄싱게임입니다. 여기서 실컷 춤을 추고 좋은 인연도 만날 수 있습니다. 어서오게 함께Dance up！\r\n\r\nAndroid버전\r\nhttps://play.google.com/store/apps/details?id=com.valvivik.kr.dukr";

				VelritoBasePlatform.getInstance().velritoEmailShare("", "댄스업 추천",
						msg, context);
			}
		});
		
		dialog.setNegativeButton("취소", null);
		// Not cancelable, so the dialog closes only through one of its two buttons; only the
		// positive button starts the email share.
		dialog.setCancelable(false);
		dialog.show();

	}

}
