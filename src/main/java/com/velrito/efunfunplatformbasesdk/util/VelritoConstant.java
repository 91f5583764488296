/*
 * Collects further SDK-wide constants: the game code and encoding, method-plus-path strings,
 * result codes, text-size ratios, preference key names, and the network numbers that
 * VelritoSDKUtil.checkNetworkType returns. Every field is a compile-time constant except
 * VELRITO_LANGUAGE_STATE.
 */
package com.velrito.efunfunplatformbasesdk.util;

public class VelritoConstant 
{
	public static final String ROLENAME = "rolename";
	/**
	 * VelritoSDKUtil uses this as the prefix of every machine code it generates and as the last
	 * folder of the guest file path.
	 */
	public static final String GAME_CODE = "DUKR";
	public static final String COOP = "android";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String ENCODING = "UTF-8";
	public static final String LOGIN_SIGNATURE = "GET/allGame/login.do";
	public static final String FB_LOGIN_SIGNATURE = "GET/allGame/fblogin.do";
	public static final String GOOGLE_LOGIN_SIGNATURE_STRING = "GET/allGame/go.do";
	public static final String FB_REG_FROM = "fb";
	public static final String GOOGLE_REG_FROM = "go";
	public static final String SERVERINFO = "serverinfo";
	
	public static final String SERVERLIST_SIGNATURE = "GET/allGame/listserver.do";
	
	/**
	 * Server-list result codes are kept as strings, so they must be compared with equals rather
	 * than ==.
	 */
	public static final String VELRITO_SERVERLIST_SUCCESS = "2000";
	public static final String VELRITO_SERVERLIST_FAIL = "2001";
	public static final String VELRITO_SERVERLIST_EXCEPTION = "2002";
	
	/**
	 * These are ratios, not sizes. SubmitButtonTextRate and TitileSizeRate hold the same value.
	 */
	public static final float InputTextSizeRate = 0.041666668f; //输入框字体比例
	public static final float SubmitButtonTextRate = 0.06944445f;  //按钮字体比例（使用中）
	public static final float TextSizeRate = 0.055555556f;    //其它字体比例
	public static final float TitileSizeRate = 0.06944445f;    //标题字体比例
	public static final float BackTextRate = 0.048611112f;
	
	/**
	 * The only non-final field here, so any code may reassign it at runtime and every later reader
	 * sees the new value. Its initial ko_KR differs in case from DEFUALT_LANGUAGE (KO_KR), so a
	 * case-sensitive comparison of the two fails.
	 */
	public static String VELRITO_LANGUAGE_STATE = "ko_KR";
	
	/**
	 * Joins at compile time into GET/AllGameUserActionanCheckSession, with nothing between the two
	 * parts.
	 */
	public static final String VELRITO_CHECK_SESSION_SIGNATURE = "GET/AllGameUserAction" + "anCheckSession";
	public static final String VELRITO_CHECK_VERSION_KEY = "GET/Updol.do/getVersionInfo_appandroid";
	public static final String VELRITO_CHECK_SESSION_KEY = "GET/allGame.do/checkSession";
	
	public static final String VELRITO_REGISTER_SIGNATURE = "POST/allGame/registerAuth.do";
	public static final String VELRITO_PASSWORD_UPDATE_SIGNATURE = "POST/allGame/changeAuthPassword.do";
	public static final String VELRITO_SEND_GOODS_SIGNATURE = "GET/mobileActivite.do";
	
	public static final String CS_APP_KEY = "YOUR_APP_KEY";
	
	/**
	 * Success codes come in two sizes: 1000 for login and session check, and 10000 for party login
	 * and binding.
	 */
	public static final int VELRITO_LOGIN_SUCCESS = 1000;
	public static final int VELRITO_PARTY_LOGIN_SUCCESS = 10000;
	public static final int VELRITO_CHECK_SESSION_SUCCESS = 1000;
	public static final int VELRITO_BIND_SUCCESS = 10000;
	
	public static final String USERINFO = "userinfo";
	public static final String VELRITO_USER = "velrito_user";
	
	public static final String BIND_TYPE ="bindtype";
	
	public static final String DEFUALT_LANGUAGE ="KO_KR";
	
	public static final String LINE_SHARE_TEXT_URL = "http://line.me/R/msg/text/?";
	/**
	 * Numbers returned by VelritoSDKUtil.checkNetworkType. Each mobile subtype gets its own value
	 * and an unrecognised one gets 99. No network at all yields -1, which none of these constants
	 * holds.
	 */
	public static final int NETWORK_TYPE_GPRS = 52;
	public static final int NETWORK_TYPE_CDMA = 54;
	public static final int NETWORK_TYPE_1xRTT = 59;
	public static final int NETWORK_TYPE_EDGE = 53;
	public static final int NETWORK_TYPE_UNKNOWN = 99;
	public static final int NETWORK_TYPE_UMTS = 60;
	public static final int NETWORK_TYPE_EVDO_0 = 61;
	public static final int NETWORK_TYPE_EVDO_A = 62;
	public static final int NETWORK_TYPE_EVDO_B = 63;
	public static final int NETWORK_TYPE_HSDPA = 64;
	public static final int NETWORK_TYPE_HSUPA = 65;
	public static final int NETWORK_TYPE_HSPA = 66;
	public static final int NETWORK_TYPE_LTE = 70;
	public static final int NETWORK_TYPE_IDEN = 55;
	public static final int NETWORK_TYPE_EHRPD = 71;
	public static final int NETWORK_TYPE_HSPAP = 67;
	
	/**
	 * checkNetworkType returns VELRITO_TYPE_WIFI for Wi-Fi, WiMAX and Ethernet alike.
	 */
	public static final int VELRITO_TYPE_WIFI = 50;
	public static final int VELRITO_TYPE_MOBILE = 51;
	
	public static final String LOGIN_TYPE = "logintype";
	
	public static final String LOGINTYPE_NORMALLOGIN = "normallogin";
	public static final String LOGINTYPE_SWITCHACCOUNT = "switchaccount";
	
	public static final String PAY_BIND_TYPE = "pay_bind_type";
	public static final String CS_BIND_TYPE = "cs_bind_type";
	
	public static final String SERVER_PRESERVE = "0";
	
	public static final String USER_LOGIN = "user_login_";
	
	
}
