/*
 * Singleton facade for the SDK's screens and login state. Most public calls store the caller's
 * listener in a field and start one of the SDK activities with Intent extras; those screens read
 * the listener back through the getters. Login, bind and server state is kept in the "velrito"
 * SharedPreferences file. As an Observer of the request actions it drives auto-login in this
 * order: session check, then saveLoginInfo, then a background count, then server-list lookup, then
 * the login listener. Several update branches use mContext, so initPlatform must run before them;
 * LOGIN_TYPE_FLAG decides whether the calling screen is finished at the end.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoBackgroundCountAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckSessionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoUserServerAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.listener.VelritoAnnounceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareCallBack;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAnnounceActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoChangeServiceActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCenterActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookShareActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.ObvaNiaIndexActivty;
import com.facebook.Session;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class VelritoBasePlatform implements Observer {

	/**
	 * Set true only by velritoLogin just before the session check, and reset to false by every
	 * go2LogingPage call. While it is true, the completion paths in update and getUserService
	 * leave curentContext's activity open. It is public and static, so other classes can read or
	 * change it.
	 */
	public static boolean LOGIN_TYPE_FLAG = false;// 标示是什么样的登陆，true为缓存自动登陆，false为进入登陆界面
	private static final String TAG = "VelritoBasePlatform";

	/* 单例 */
	private static VelritoBasePlatform mPlatform;

	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private VelritoBasePlatform() {
	}

	/**
	 * 获取对象
	 * 
	 * @return
	 */
	public static VelritoBasePlatform getInstance() {
		// Created on the first call and then reused. The check and assignment are not
		// synchronized. update refers to mPlatform, which is this same instance once any instance
		// exists.
		if (mPlatform == null) {
			mPlatform = new VelritoBasePlatform();
		}
		return mPlatform;
	}

	/**
	 * 初始化函数
	 * 
	 * @param context
	 */
	public static void initPlatform(Context context) {
		// The context stored here is what update's session-check branch,
		// velritoClearFacebookSession's cache path, and saveLoginInfo's tracking and saveLoginDay
		// all use.
		mPlatform = getInstance();
		mPlatform.mContext = context;
		VelritoLog.setInDevelope(true);

		// 拉取广告信息
		VelritoAdUtil.getInstance().sendAdRequest(context);

	}

	/**
	 * 拉取公告示例
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            传给公告页面的url参数
	 * @param listener
	 *            显示公告时异常回调
	 */
	public void velritoAnnounce(Context context, String url,
			VelritoAnnounceListener listener) {
		// Stored before the screen starts so the announce activity can fetch it through
		// getAnnounceListener. Each call replaces the listener from the previous call.
		setAnnounceListener(listener);
		Intent intent = new Intent(context, VelritoAnnounceActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	/**
	 * 登录游戏完整示例
	 * 
	 * @param context
	 *            上下文信息
	 * @param listener
	 *            验证完毕回调
	 */
	public void velritoLogin(Context context, VelritoLoginListener listener) {
		// The listener is stored first because every later result path reads it back through
		// getLoginListener, including paths reached from update and getUserService.
		setLoginListener(listener);
		// getLoginState reads "isLogined" and copies it into islogin. The flag is set true only
		// after a successful background count in update, and cleared by velritoSwitchAccount.
		if (getLoginState(context)) {// 登录验证缓存中用户信息
			boolean isNetAvailable = VelritoSDKUtil.checkNetworkState(context);
			// Without a network the cached session is not checked; the user gets a toast from the
			// velrito_no_network string resource, looked up by name at runtime, and then the login
			// page.
			if (!isNetAvailable) {
				// 如果未连接网络则给予提示
				showToast(
						context,
						context.getString(context
								.getResources()
								.getIdentifier("velrito_no_network", "string",
										context.getPackageName())));
				go2LogingPage(context, "normallogin");
			} else {

				// getUserInfo rebuilds the user from the four keys saveUserInfo writes. Any key
				// that was never saved comes back as "", so checkSession may receive empty fields.
				user = getUserInfo(context);// 获取上次登陆成功的用户信息
				// Marks this as an automatic login, so a successful completion does not finish the
				// caller's screen.
				LOGIN_TYPE_FLAG = true;
				VelritoCheckSessionAction action = new VelritoCheckSessionAction(
						context);
				// The result comes back through update as the session-check request type. On
				// success, update calls saveLoginInfo with issession false, which starts the
				// background count.
				action.addObserver(mPlatform);
				action.checkSession(user);// 验证这次登陆的SessionId是否有效
			}

		} else {// 本地缓存中没有改用户的登录状态时
			// With no cached login, the user goes straight to the login page as a normal login.
			go2LogingPage(context, "normallogin");
		}
	}

	/**
	 * 绑定游客账号相关功能
	 * 
	 * @param context
	 *            上下文信息
	 * @param bindListener
	 *            绑定回调
	 * @param user
	 *            用户信息，状态为1时才进入绑定页面
	 * 
	 */
	public void velritoBindGuestUser(Context context,
			VelritoBindListener bindListener, VelritoUser user) {
		// The listener is stored even when no screen opens, because the else branch calls it right
		// away.
		setBindListener(bindListener);
		// Only state "1" opens the bind screen. A null user, or any other state, reports a null
		// result at once, so bindListener must not be null on that path.
		if (user != null && "1".equals(user.getState())) {
			Intent intent = new Intent(context, VelritoBindActivity.class);
			intent.putExtra("userinfo", user);
			context.startActivity(intent);
		} else {
			getBindListener().onBindResult(null);
		}
	}

	// =====================================支付部分=====================================
	/**
	 * 调用支付嵌入页面，根据接口参数构建役调用支付页面
	 * 
	 * @param context
	 *            上下文环境
	 * @param user
	 *            用户对象
	 * @param serverinfo
	 *            服务信息
	 * @param rolename
	 *            角色名称
	 */
	public void obvaNia(Context context, VelritoUser user,
			VelritoServerInfo serverinfo, String rolename,
			VelritoBindListener bindListener, VelritoPageListener pageListener) {
		// Both listeners are stored before the page starts so it can read them through the
		// getters. Each extra key must match the one the page reads.
		setBindListener(bindListener);
		setPageListener(pageListener);
		Intent intent = new Intent(context, ObvaNiaIndexActivty.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("role", rolename);
		intent.putExtra("serverinfo", serverinfo);
		context.startActivity(intent);
	}

	/**
	 * 打开切换服务器页面
	 * 
	 * @param context
	 *            上下文对象
	 * @param user
	 *            传入登录后的用户（当前仅仅用户Id）
	 * @param changeServiceListener
	 *            服务信息拉取完毕回调
	 */
	public void velritoChangeService(Context context, VelritoUser user,
			VelritoChangeServiceListener changeServiceListener) {
		// Stored for the server-change screen to report through getServiceListener. A later call
		// replaces it.
		setServiceListener(changeServiceListener);
		Intent intent = new Intent(context, VelritoChangeServiceActivity.class);
		intent.putExtra("userinfo", user);
		context.startActivity(intent);
	}

	// =====================================客服中心部分=====================================
	public void velritoCSCenter(Context context, VelritoUser user,
			VelritoServerInfo serverinfo, String rolename,
			VelritoBindListener bindListener) {
		// The role name is put under "rolename" here but under "role" for the payment page, so
		// each screen must read its own key.
		setBindListener(bindListener);
		Intent intent = new Intent(context, VelritoCsCenterActivity.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", serverinfo);
		intent.putExtra("rolename", rolename);
		context.startActivity(intent);
	}

	/*******************************
	 * ----------------------------------------------私有函数或方法區---------------
	 * -------------------------------------------------------------
	 */
	private void go2LogingPage(Context context, String type) {
		// Every trip to the login page counts as a manual login, so the completion paths in update
		// and getUserService will finish curentContext's activity. type is "normallogin",
		// "switchaccount", or whatever currentLoginType holds.
		LOGIN_TYPE_FLAG = false;
		Intent intent = new Intent(context, VelritoLoginActivity.class);
		intent.putExtra("logintype", type);
		context.startActivity(intent);

	}

	// 常量定义，将会在中频繁使用的一些字符串的声明
	private final String VELRITO = "velrito";
	/**
	 * Keys in the "velrito" preferences file, which login, bind and server state all share.
	 * saveLoginDay opens the same file by a literal name, so renaming VELRITO alone would split
	 * the data across two files.
	 */
	private final String IS_LOGINED = "isLogined";
	private final String IS_BIND = "isBind";
	private final String BIND_ACCOUNT = "bindAccountName";
	private final String LOGIN_ID = "loginId";
	private final String LOGIN_STATE = "loginState";
	private final String LOGIN_TYPE = "loginType";
	private final String LOGIN_VALUE = "loginValue";
	private final String LOGIN_SESSIONID = "sessionid";
	private final String SERVER_ID = "SERVER_ID";
	private final String SERVER_NAME = "SERVER_NAME";
	private final String SERVER_ADDRESS = "SERVER_ADDRESS";
	private final String SERVER_TYPE = "SERVER_TYPE";
	private final String SERVER_PORT = "SERVER_PORT";
	private final String SERVER_IS_WALLED = "SERVER_IS_WALLED";
	private final String SERVER_VERS = "SERVER_VERS";
	private final String SERVER_MD5 = "SERVER_MD5";
	private final String SERVER_STATUS = "SERVER_STATUS";
	private final String SERVER_INFO = "SERVER_INFO";
	private final String SERVER_GAME = "SERVER_GAME";
	/**
	 * Activities registered here are finished together by velritoExit. Nothing removes them
	 * earlier, so they stay referenced until exit.
	 */
	private List<Activity> mList = new LinkedList<Activity>();// 创建一个activity存放容器

	/**
	 * Appends without a duplicate check. A screen added twice is finished twice by velritoExit.
	 */
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * The current user. It is replaced by setUser, saveLoginInfo, a successful saveUserInfo, and
	 * velritoLogin's cache read, and update reads it in every login branch.
	 */
	private VelritoUser user; // 用户对象
	private VelritoCSUser csuser; // 客服用户
	private boolean islogin; // 是否已经登陆
	private boolean isBind; // 是否已经绑定
	/**
	 * Set from the "key" field of a successful session-check response.
	 */
	private String key;
	/**
	 * The login type of the last saveLoginInfo call. update reuses it when it sends the user back
	 * to the login page after a failed request.
	 */
	private String currentLoginType = "normallogin";

	public void setCsuser(VelritoCSUser csuser) {
		this.csuser = csuser;
	}

	public VelritoCSUser getCsuser() {
		return csuser;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	// =====================================用户会话登陆状态部分
	// 当前的Context信息
	private Context mContext;
	/**
	 * The context of the last saveLoginInfo or velritoUserServiceLogin call. update uses it for
	 * toasts, saves and finishing in three of its branches. A newer call overwrites it, so only
	 * the latest caller's screen is affected.
	 */
	private Context curentContext;

	public VelritoUser getUser() {
		return user;
	}

	public void setUser(VelritoUser user) {
		this.user = user;
	}

	/**
	 * commit writes synchronously and returns false on failure. The callers shown ignore that
	 * result.
	 */
	private boolean setLoginState(Context context, boolean islogin) {
		SharedPreferences settings = context.getSharedPreferences(VELRITO,
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_LOGINED, islogin);
		return editor.commit();
	}

	/**
	 * Reading the flag also copies it into the islogin field as a side effect. It defaults to
	 * false when the key is absent.
	 */
	private boolean getLoginState(Context context) {
		SharedPreferences settings = context.getSharedPreferences(VELRITO,
				android.content.Context.MODE_PRIVATE);
		boolean re = false;
		re = settings.getBoolean(IS_LOGINED, false);
		islogin = re;
		return re;
	}

	/**
	 * Returns false until setIsBindState has stored true, and caches the value in isBind.
	 */
	public boolean isBind(Context context) {
		SharedPreferences settings = context.getSharedPreferences(VELRITO,
				android.content.Context.MODE_PRIVATE);
		boolean re = false;
		re = settings.getBoolean(IS_BIND, false);
		isBind = re;
		return re;
	}

	/**
	 * Returns the result of the synchronous commit, which is false if the write failed.
	 */
	public boolean setIsBindState(Context context, boolean isbind) {
		SharedPreferences settings = context.getSharedPreferences(VELRITO,
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_BIND, isbind);
		return editor.commit();
	}

	/**
	 * @param context
	 * @param loginValue
	 * @return put bind account name, return false if can't commit
	 */
	public boolean setBindAccount(Context context, String loginValue) {
		SharedPreferences settings = context.getSharedPreferences(VELRITO,
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(BIND_ACCOUNT, loginValue);
		return editor.commit();
	}

	/**
	 * 保存用户信息，保存失败时给予提示
	 * 
	 * @param context
	 * @param user
	 */
	private void saveUserInfo(Context context, VelritoUser user) {
		// Holds the same monitor as saveServerInfo, so their writes to the shared file do not
		// interleave.
		synchronized (this) {
			SharedPreferences settings = context.getSharedPreferences(VELRITO,
					android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(LOGIN_ID, user.getLoginId());
			editor.putString(LOGIN_STATE, user.getState());
			editor.putString(LOGIN_TYPE, user.getUserType());
			// 添加sessionid
			editor.putString(LOGIN_SESSIONID, user.getSessionid());

			// The in-memory user is replaced only after the write succeeds. On failure a
			// fixed-text toast is shown and the previous user stays.
			if (editor.commit()) {
				this.user = user;
			} else {
				showToast(context, "保存用戶信息失敗！");
			}
		}
	}

	/**
	 * Returns "" when no bind account was ever saved.
	 */
	public String getBindAccount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(VELRITO,
				android.content.Context.MODE_PRIVATE);
		return settings.getString(BIND_ACCOUNT, "");
	}

	/**
	 * Always returns a new, non-null user. The session-check request gets empty strings for
	 * anything never saved.
	 */
	private VelritoUser getUserInfo(Context context) {
		VelritoUser tempuser = new VelritoUser();
		SharedPreferences settings = context.getSharedPreferences(VELRITO,
				android.content.Context.MODE_PRIVATE);
		tempuser.setLoginId(settings.getString(LOGIN_ID, ""));
		tempuser.setState(settings.getString(LOGIN_STATE, ""));
		tempuser.setUserType(settings.getString(LOGIN_TYPE, ""));
		tempuser.setSessionid(settings.getString(LOGIN_SESSIONID, ""));
		return tempuser;
	}

	// =====================================用户会话登陆状态部分
	// End=====================================
	public void velritoFbShare(Context context, String name, String caption,
			String description, String link, String picture,
			VelritoFBShareCallBack fbCallback) {

		// The callback is stored for the share activity. name is sent under the "title" key.
		setFbCallback(fbCallback);
		Intent intent = new Intent(context, VelritoFacebookShareActivity.class);
		intent.putExtra("title", name);
		intent.putExtra("caption", caption);
		intent.putExtra("description", description);
		intent.putExtra("link", link);
		intent.putExtra("picture", picture);
		context.startActivity(intent);

	}

	// ////////////////////////以下为分享功能////////////////////////////////////

	public void velritoKaKaoShare(String text, String imgurl, Context ctx) {

		try {
			// Builds one KakaoTalk message: the text, the image at 300 by 200, and an app button
			// labelled with the game_name string resource. Only KakaoParameterException is caught;
			// it is printed and the caller gets no result.
			KakaoLink kakaoLink = KakaoLink.getKakaoLink(ctx);
			KakaoTalkLinkMessageBuilder kakaoBuilder = kakaoLink
					.createKakaoTalkLinkMessageBuilder();
			kakaoBuilder.addText(text);
			kakaoBuilder.addImage(imgurl, 300, 200);

			kakaoBuilder.addAppButton(ctx.getString(ctx.getResources()
					.getIdentifier("game_name", "string", ctx.getPackageName())));
			kakaoLink.sendMessage(kakaoBuilder.build(), ctx);
		} catch (KakaoParameterException e) {
			e.printStackTrace();
		}
	}

	public void velritoLineShare(Context context, String text) {
		// Passes the text straight to VelritoSDKUtil.shareLine.
		VelritoSDKUtil.shareLine(context, text);
	}

	public void velritoEmailShare(String emailAds, String title, String content,
			Context context) {
		// ACTION_SENDTO with a mailto: URI targets only apps that handle mail. The address is
		// appended as given. On Android, startActivity throws ActivityNotFoundException if no such
		// app exists.
		Intent data = new Intent(Intent.ACTION_SENDTO);
		data.setData(Uri.parse("mailto:" + emailAds));
		data.putExtra(Intent.EXTRA_SUBJECT, title);
		data.putExtra(Intent.EXTRA_TEXT, content);
		context.startActivity(data);
	}

	// 清除Facebook的登陆缓存
	public void velritoClearFacebookSession() {
		// If a session is active, its token is cleared and the session is unset. Otherwise a
		// session is reopened from the cache with mContext only so its token can be cleared, which
		// needs initPlatform to have run.
		if (Session.getActiveSession() != null) {
			// 增加清除Token方法
			Session.getActiveSession().closeAndClearTokenInformation();
			// 清除Session缓存对象
			Session.setActiveSession(null);
		} else {
			Session session = Session.openActiveSessionFromCache(mContext);
			if (session != null) {
				// 增加清除Token方法
				session.closeAndClearTokenInformation();
			}
		}
	}

	/*
	 * 退出，清除所有activity
	 */
	public void velritoExit() {
		// Finishes each registered activity and then empties the list. If an exception is thrown,
		// it is printed and clear() is skipped, so the list keeps its entries.
		try {
			for (Activity activity : mList) {
				if (null != activity) {
					activity.finish();
				}
			}
			mList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 切换帐号
	 * 
	 */

	public void velritoSwitchAccount(Context context) {
		// The login state is cleared before opening the login page, so the next velritoLogin will
		// not auto-login with the old account.
		setLoginState(context, false);
		// The Facebook token is cleared too, and the login page opens with type "switchaccount"
		// instead of "normallogin".
		velritoClearFacebookSession();
		go2LogingPage(context, "switchaccount");
	}

	/**
	 * 服務器登陸接口，根據用戶和服務器信息獲取服務器狀態
	 */
	public void velritoUserServiceLogin(Context context, VelritoUser user,
			VelritoServerInfo server, VelritoUserServiceListener serviceListener) {
		// The listener and context are stored first, because the answer arrives later in update
		// under the server-login request type.
		setUserServiceListener(serviceListener);
		curentContext = context;
		// If user or server is null, no request is sent and only the velrito_parameter_no_null
		// toast appears. The listener is never called in that case.
		if (user != null && server != null) {
			VelritoUserServerAction action = new VelritoUserServerAction(context);
			action.addObserver(this);
			action.getServer(user.getLoginId(), server.getServerid());
		} else {
			showToast(curentContext, curentContext.getString(curentContext.getResources().getIdentifier("velrito_parameter_no_null", "string",curentContext.getPackageName())));
		}
	}

	/**
	 * Each listener has one slot that the latest caller overwrites. Only the most recent listener
	 * of each kind receives results.
	 */
	private VelritoLoginListener loginListener;
	private VelritoChangeServiceListener serviceListener;
	private VelritoBindListener bindListener;
	private VelritoPageListener pageListener;
	private VelritoFBShareCallBack fbCallback;
	private VelritoUserServiceListener userServiceListener;
	private VelritoCheckVersionListener versionListener;
	private VelritoAnnounceListener announceListener;
	/**
	 * A single Toast reused by showToast.
	 */
	private Toast toast;

	public VelritoLoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(VelritoLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	private VelritoUserServiceListener getUserServiceListener() {
		return userServiceListener;
	}

	private void setUserServiceListener(
			VelritoUserServiceListener userServiceListener) {
		this.userServiceListener = userServiceListener;
	}

	public VelritoFBShareCallBack getFbCallback() {
		return fbCallback;
	}

	public void setFbCallback(VelritoFBShareCallBack fbCallback) {
		this.fbCallback = fbCallback;
	}

	public VelritoBindListener getBindListener() {
		return bindListener;
	}

	public void setBindListener(VelritoBindListener bindListener) {
		this.bindListener = bindListener;
	}

	public VelritoPageListener getPageListener() {
		return pageListener;
	}

	public void setPageListener(VelritoPageListener pageListener) {
		this.pageListener = pageListener;
	}

	public VelritoCheckVersionListener getVersionListener() {
		return versionListener;
	}

	public void setVersionListener(VelritoCheckVersionListener versionListener) {
		this.versionListener = versionListener;
	}

	public VelritoAnnounceListener getAnnounceListener() {
		return announceListener;
	}

	public void setAnnounceListener(VelritoAnnounceListener announceListener) {
		this.announceListener = announceListener;
	}

	public VelritoChangeServiceListener getServiceListener() {
		return serviceListener;
	}

	public void setServiceListener(
			VelritoChangeServiceListener changeServiceListener) {
		this.serviceListener = changeServiceListener;
	}

	/**
	 * 打开广告和版本检查页面
	 * 
	 * @param context
	 *            上下文环境
	 * @param checkversionListener
	 *            版本检查回调
	 */
	public void velritoAdAndVersion(Context context,
			VelritoCheckVersionListener checkversionListener) {
		setVersionListener(checkversionListener);
		Intent intent = new Intent(context, VelritoAdAndVersionActivity.class);
		context.startActivity(intent);
	}

	public void showToast(Context context, CharSequence content) {
		// The Toast is built once, with the first caller's context. Later calls only change its
		// text, so a new message replaces the one on screen instead of queueing behind it.
		if (toast == null) {
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

	@Override
	public void update(Observable observable, Object arg) {
		// 处理各请求返回结果的观察者
		Form form = (Form) arg;
		// Dispatches on the request type of each finished action. 9 is the session check started
		// by velritoLogin, 14 the background login count started by saveLoginInfo, 25 the server
		// list fetch for a new user, and 24 the single server login. Each branch reads "code"
		// without a null check, so every response map must carry it.
		if (form.getRequestType() == VelritoConfig.VELRITO_CHECK_SESSION_TYPE) {
			// Session-check result. On "1000" the response must also carry "key" and "ck": the key
			// is stored, the user's value is replaced with ck, and saveLoginInfo starts the
			// background count.
			Map<String, Object> data = form.getData();
			String code = data.get("code").toString();
			if ("1000".equals(code)) {
				mPlatform.setKey(data.get("key").toString());
				// 替换掉登录Key
				user.setValue(data.get("ck").toString());
				// 重新进入流程
				mPlatform.saveLoginInfo(mContext, user, false, "normallogin");
			} else if ("404".equals(code)) {
				// "404" shows the network-failure toast and reopens the login page with the last
				// type. Any other code reopens it as a normal login. Both paths clear
				// LOGIN_TYPE_FLAG.
				showToast(
						mContext,
						mContext.getString(mContext
								.getResources()
								.getIdentifier("velrito_network_fail",
										"string", mContext.getPackageName())));
				go2LogingPage(mContext, currentLoginType);
			} else {
				go2LogingPage(mContext, "normallogin");
			}
		} else if (form.getRequestType() == VelritoConfig.VELRITO_BACKGROUND_COUNT_TYPE) {
			// Background-count result. On "1000" the user keys are written, the logged-in flag is
			// set, and getUserService either reports to the login listener or starts a server
			// fetch whose answer returns here.
			String code = form.getData().get("code").toString();
			if ("1000".equals(code)) {
				// 保存用戶信息
				saveUserInfo(curentContext, user);
				// 設置登陸狀態
				setLoginState(curentContext, true);
				// 獲取服務器列表（從本地中讀取緩存數據,如果沒有：查看之前是否從服務端獲取緩存數據，如果沒有：從服務端獲取也沒緩存文件）
				getUserService(curentContext, user.getLoginId());
				// 此處為登录添加统计
				AppsFlyerLib.sendTrackingWithEvent(curentContext,"login", "");
			} else {
				// go2LogingPage clears the flag, so it is read first.
				boolean autoLogin = LOGIN_TYPE_FLAG;
				// Both failure paths reopen the login page with currentLoginType. Only "404" also
				// shows a toast.
				if ("404".equals(code)) {
					showToast(
							curentContext,
							curentContext.getString(curentContext.getResources()
									.getIdentifier("velrito_network_fail",
											"string", curentContext.getPackageName())));
					go2LogingPage(curentContext, currentLoginType);
				} else {
					go2LogingPage(curentContext, currentLoginType);
				}
				// A manual login also finishes the screen that started it. An automatic login has
				// no login screen of its own to close.
				if(!autoLogin){
					finishActivity(curentContext);
				}
			}
		} else if (form.getRequestType() == VelritoConfig.VELRITO_NEW_LOGIN_SERVER_TYPE) {
			// 保存用户服务信息，失败时返回空的服务器信息
			Map<String, Object> data = form.getData();
			// Server-list result for a new user. "9001" stores the service in preferences and in a
			// file and reports its server info. If the file write throws IOException, or the code
			// is anything else, the listener gets a null server.
			String code = data.get("code").toString();
			if ("9001".equals(code)) {
				// The loginId is stamped onto the service so both caches are keyed by the same
				// user id that getUserService later looks up.
				VelritoUserService userService = (VelritoUserService) data.get("userService");
				userService.setUserId(user.getLoginId());
				// 保存缓存
				serviceHelp.saveUserServer(curentContext, userService);
				// 将数据传给用户并销毁掉
				try {
					serviceHelp.saveUserServerByFile(curentContext, userService);
					mPlatform.getLoginListener().onLoginResult(user, userService.getServerInfo());
					// As in the other completion paths, the caller's screen is closed only for a
					// manual login.
					if(!LOGIN_TYPE_FLAG){
						finishActivity(curentContext);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mPlatform.getLoginListener().onLoginResult(user, null);
					if(!LOGIN_TYPE_FLAG){
						finishActivity(curentContext);
					}
				}
			} else {
				mPlatform.getLoginListener().onLoginResult(user, null);
				if(!LOGIN_TYPE_FLAG){
					finishActivity(curentContext);
				}
			}
		} else if (form.getRequestType() == VelritoConfig.VELRITO_LOGIN_SERVER_TYPE) {
			Map<String, Object> data = form.getData();
			String code = data.get("code").toString();
			// Single-server login result. Integer.valueOf needs the server status to be a numeric
			// string, and "noticeAlt" must be present. The listener is called before the server is
			// saved for getLocalServerInfo.
			if ("9001".equals(code)) {
				VelritoServerInfo tempservrinfo = (VelritoServerInfo) data.get("serverinfo");
				getUserServiceListener().onUserServiceResult(Integer.valueOf(tempservrinfo.getStatus()),
						data.get("noticeAlt").toString(), tempservrinfo);
				saveServerInfo(curentContext, tempservrinfo);
			} else if ("404".equals(code)) {
				// Failures report status -1 and a null server. For codes other than "404", the
				// message joins the velrito_server_fail and velrito_error_code strings and the raw
				// code string.
				getUserServiceListener().onUserServiceResult(-1,
						curentContext.getString(curentContext.getResources().getIdentifier("velrito_network_fail","string",curentContext.getPackageName())),
						null);
			} else {
				getUserServiceListener().onUserServiceResult(
						-1,
						curentContext.getString(curentContext.getResources()
								.getIdentifier("velrito_server_fail",
										"string", curentContext.getPackageName()))
								+ curentContext.getString(curentContext.getResources()
										.getIdentifier("velrito_error_code",
												"string",
												curentContext.getPackageName()))
								+ code, null);
			}
		}
	}

	/**
	 * Returns null when no server id is stored, including when an empty id was stored. Otherwise
	 * every field is filled, with "" for missing keys, and marked as history.
	 */
	public VelritoServerInfo getLocalServerInfo(Context context) {
		VelritoServerInfo tempserverinfo = new VelritoServerInfo();
		SharedPreferences sp = context.getSharedPreferences(VELRITO,
				android.content.Context.MODE_PRIVATE);
		tempserverinfo.setServerid(sp.getString(SERVER_ID, ""));
		if ("".equals(tempserverinfo.getServerid())) {
			tempserverinfo = null;
		} else {
			tempserverinfo.setName(sp.getString(SERVER_NAME, ""));
			tempserverinfo.setAddress(sp.getString(SERVER_ADDRESS, ""));
			tempserverinfo.setGame(sp.getString(SERVER_GAME, ""));
			tempserverinfo.setType(sp.getString(SERVER_TYPE, ""));
			tempserverinfo.setIswalled(sp.getString(SERVER_IS_WALLED, ""));
			tempserverinfo.setVers(sp.getString(SERVER_VERS, ""));
			tempserverinfo.setMd5(sp.getString(SERVER_MD5, ""));
			tempserverinfo.setStatus(sp.getString(SERVER_STATUS, ""));
			tempserverinfo.setInfo(sp.getString(SERVER_INFO, ""));
			tempserverinfo.setPort(sp.getString(SERVER_PORT, ""));
			tempserverinfo.setHistory(true);// 已在缓存中，不需要再添加
		}
		return tempserverinfo;
	}

	// 保存服务器信息
	public void saveServerInfo(Context context, VelritoServerInfo server) {
		// Synchronized on the singleton, like saveUserInfo. A null server only shows a toast, and
		// the editor is discarded without writing.
		synchronized (this) {
			SharedPreferences settings = context.getSharedPreferences(VELRITO,
					android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			if (server == null) {
				showToast(context, context.getString(context.getResources()
						.getIdentifier("eff_service_list_null", "string",
								context.getPackageName())));
			} else {
				editor.putString(SERVER_ID, server.getServerid());
				editor.putString(SERVER_NAME, server.getName());
				editor.putString(SERVER_ADDRESS, server.getAddress());
				editor.putString(SERVER_GAME, server.getGame());
				editor.putString(SERVER_TYPE, server.getType());
				editor.putString(SERVER_IS_WALLED, server.getIswalled());
				editor.putString(SERVER_VERS, server.getVers());
				editor.putString(SERVER_MD5, server.getMd5());
				editor.putString(SERVER_STATUS, server.getStatus());
				editor.putString(SERVER_INFO, server.getInfo());
				editor.putString(SERVER_PORT, server.getPort());

				// Shows a toast if the synchronous commit fails. The earlier server values then
				// stay in place.
				if (!editor.commit()) {
					showToast(context, context.getString(context.getResources().getIdentifier("eff_save_service_info_error", "string",context.getPackageName())));
				}
			}
		}
	}

	// =====================================服务器结束部分=====================================

	private void saveLoginDay(Context context) {
		// Writes one boolean per calendar day under "user_login_" plus the date as yyyy-MM-dd in
		// the default time zone. Keys build up, one per day with a login, and nothing here removes
		// them.
		VelritoLog.i(TAG, "saveLoginDay...");
		Calendar cd = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String key = "user_login_" + sdf.format(cd.getTime());
		SharedPreferences sp = context.getSharedPreferences("velrito",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, true);
		editor.commit();
	}

	/**
	 * 保存登陆信息
	 */
	public void saveLoginInfo(Context context, VelritoUser user, boolean issession,
			String type) {
		// user, curentContext and currentLoginType are set first, because update's later branches
		// read them when the asynchronous results arrive.
		setUser(user);
		curentContext = context;
		currentLoginType = type;
		// With issession false, a machine code is required and the background count is sent. With
		// issession true, only the user keys are saved: the logged-in flag is not set and no
		// server lookup runs.
		if (!issession) {
			// A missing machine code opens the login page and finishes the caller; no background
			// count is sent.
			String mac = VelritoSDKUtil.getMachineCode(context);
			if (null == mac || "".equals(mac)) {
				// 不能获取mac
				showToast(context, context.getString(context.getResources().getIdentifier("velrito_get_mac_fail", "string", curentContext.getPackageName())));
				go2LogingPage(context, type);
				// 关闭当前页面
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
				return;
			}
			// 通过后台异步去登陆
			VelritoBackgroundCountAction action = new VelritoBackgroundCountAction(context);
			action.addObserver(this);
			action.startCount(user, mac);

		} else {
			islogin = true;
			// 保存用戶信息
			saveUserInfo(context, user);
		}

		// The tracking event is skipped if mContext is null, but saveLoginDay still uses mContext,
		// so initPlatform must have run before this point.
		if (mContext != null) {
			AppsFlyerLib.sendTrackingWithEvent(mContext, "login", "");
		}
		saveLoginDay(mContext);
	}

	/**
	 * Looks up the user's services from three sources in turn. The preferences copy comes first,
	 * and the file is written if it is missing. Next comes the file copy, which is copied back
	 * into preferences. Last, a server fetch is sent, and its answer returns in update. Any
	 * exception is printed and the listener is not called.
	 */
	private void getUserService(Context context, String userid) {
		try {
			VelritoUserService localservice = serviceHelp.getUserServer(context,
					userid);
			if (localservice != null) {
				mPlatform.getLoginListener().onLoginResult(user,
						localservice.getServerInfo());
				if (!serviceHelp.fileIsExist(context, userid)) {
					serviceHelp.saveUserServerByFile(context, localservice);
				}
				if(!LOGIN_TYPE_FLAG){
					finishActivity(context);
				}
			} else {
				VelritoUserService fileservice = serviceHelp
						.getUserServerByFile(context, userid);
				if (fileservice != null) {
					serviceHelp.saveUserServer(context, fileservice);
					mPlatform.getLoginListener().onLoginResult(user,
							fileservice.getServerInfo());
					if(!LOGIN_TYPE_FLAG){
						finishActivity(context);
					}
				} else {// 重新从服务端获取数据
					VelritoUserServerAction action = new VelritoUserServerAction(context);
					action.addObserver(this);
					action.getServerByNewUser(userid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One shared helper for the preferences and file caches of user services.
	 */
	VelritoUserServiceHelp serviceHelp = new VelritoUserServiceHelp();
	
	/**
	 * Does nothing for a non-Activity context, or for an activity that is already finishing, so
	 * calling it again is harmless.
	 */
	private void finishActivity(Context context){
		if(context instanceof Activity){
			Activity activity = (Activity) context;
			if(!activity.isFinishing()){
				activity.finish();
			}
		}
		
	}
	
	/**
	 * Registers the app id from the velrito_wx_id string resource on every call, then sends the
	 * web page. The result of the send is only logged.
	 */
	private void velritoWxShare(Context context, String des, String title, String url, int wxtype){
		WxShareUtil.registerApp(context, context.getString(context.getResources().getIdentifier("velrito_wx_id", "string", context.getPackageName())));
		boolean issend = WxShareUtil.sendWebpage(context, url, des, title, wxtype, 1);
		VelritoLog.e(TAG, "weixin share is " + issend);
	}
	
	
	private void velritoSmsShare(Context context, String smsinfo) {
		// The message is sent only when VelritoSDKUtil returns an IMEI that is not blank after
		// trimming; otherwise the velrito_not_phone toast is shown.
		String IMEI = VelritoSDKUtil.getIMEI(context);
		if (null == IMEI || "".equals(IMEI.trim())) {
			// 为空表示无手机sim卡
			showToast(
					context,
					context.getString(context.getResources().getIdentifier(
							"velrito_not_phone", "string",
							context.getPackageName())));
		} else {
			VelritoSDKUtil.sendMsg(context, smsinfo);
		}
	}
	
	
}
