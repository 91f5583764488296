/*
 * Holds constants shared across the SDK. They cover production and test endpoint URLs, numeric
 * codes that tell request kinds apart, fixed method-plus-path strings, and the key names used for
 * request and response fields. Every field is a compile-time constant, so callers read them
 * straight from the class and no instance is needed. VelritoSDKUtil uses VELRITO as its
 * preferences file name and IS_NOT_PHONE as toast text.
 */
package com.velrito.efunfunplatformbasesdk.util;

public class VelritoConfig 	
{
    /**
     * Name of the SharedPreferences file that VelritoSDKUtil.getMachineCode opens with mode 0 to
     * cache the machine code between calls.
     */
    public static final String VELRITO = "velrito";
    /**
     * Same text as VelritoConstant.SERVERINFO, and VELRITO_USER below equals
     * VelritoConstant.USERINFO. Changing one side without the other makes the paired names refer
     * to different keys.
     */
    public static final String VELRITO_SERVER = "serverinfo";
    public static final String VELRITO_USER = "userinfo";
    public final static String AndroidIntenface = "an";
    /**
     * Most production endpoints below select their action with a method query parameter. The
     * allGame.do entries, for example, share one path and differ only in that value.
     */
    public static final String VELRITO_LANGUAGE_URL = "http://egdc.game-portal.example/jsp/mobileMgLang.jsp";
    public static final String VELRITO_CHECK_SESSION_URL = "http://mobile.game-portal.example/allGame.do?method=anCheckSession";
    
    public static final String VELRITO_LOGIN_URL = "http://mobile.game-portal.example/allGame.do?method=anLogin";
    public static final String VELRITO_REGISTER_URL = "http://mobile.game-portal.example/allGame.do?method=anRegisterAuth";
    public static final String VELRITO_POPUP_BIND_URL = "http://mobile.game-portal.example/guessLogin.do?method=popUp";
    public static final String VELRITO_GUEST_LOGIN_URL = "http://mobile.game-portal.example/guessLogin.do?method=guessLogin";
    public static final String VELRITO_GUEST_BIND_URL = "http://mobile.game-portal.example/guessLogin.do?method=guessBind";
    public static final String VELRITO_PASSWORD_MODIFY_URL = "http://mobile.game-portal.example/allGame.do?method=anChangeAuthPassword";
    public static final String VELRITO_CHANGE_PASSWORD = "http://mobile.game-portal.example/allGame.do?method=changePwd";
    public static final String VELRITO_PARTNER_LOGIN_URL = "http://mport.game-portal.example/login.do?method=anPartnerLogin";
    public static final String VELRITO_SERVER_URL = "http://mobile.game-portal.example/allGame.do?method=anListserver";
    public static final String VELRITO_VERSION_URL = "http://mobile.game-portal.example/Updol/anVerInfo.do?method=getAnAppVersionInfo";
    public static final String VELRITO_BACK_LOG = "http://mobile.game-portal.example/allGame.do?method=getAnMobileMessage";
    /**
     * Ends with an empty gamecode= parameter, so the URL is only complete once a caller appends
     * the game code to the string.
     */
    public static final String VELRITO_PAYLIST_URL = "http://egdc.game-portal.example/jsp/andMgLang.jsp?gamecode=";
    public static final String VELRITO_GUEST_LOGIN_RECORD_URL = "http://mobile.game-portal.example/mebileRecord.do?method=touristLoginRecord";
    public static final String VELRITO_LOGIN_SERVER_URL = "http://mobile.game-portal.example/allGame.do?method=getNewestAndAssignServer";
    /**
     * Unlike its neighbours, this points to a JSP page on a separate host and carries no method
     * parameter.
     */
    public static final String VELRITO_FORGET_PASSWORD_URL = "http://apps.game-portal.example/GameAccess/Login/forget_password_mobile.jsp";
    public static final String VELRITO_TRYPLAY_FINDBACK_BIND_URL = "http://mobile.game-portal.example/guessLogin.do?method=demoUserLogin";
    public static final String VELRITO_CS_PHONE = "http://mapps.game-portal.example/interface/csphone/getCsPhone.jsp";
    public static final String SUBMIT_QUESTION_URL ="http://csapps.game-portal.example/question/gameQuestion.do?method=js_questionMobile";
    public static final String QUESTION_SOLVE_URL = "http://csapps.game-portal.example/question/gameQuestion.do?method=js_mobile_givemark";
    public static final String USER_RESPONSE_URL = "http://csapps.game-portal.example/question/gameQuestion.do?method=js_answerMobile";
    public static final String GET_QUESTION_LIST_URL = "http://csapps.game-portal.example/question/gameQuestion.do?method=js_getQuestionListMobile";
    public static final String GET_QUESTION_DETAIL_URL = "http://csapps.game-portal.example/question/gameQuestion.do?method=js_getQuestionMobile";
    public static final String VELRITO_AD_URL = "http://madv.game-portal.example/mobileAdv.do?method=mobile_adv_saveuse";
    
    /**
     * Request-kind codes run 1 through 30 without gaps and then jump to 40. Every value in this
     * block is distinct, and most are named after the URL they pair with, such as
     * VELRITO_LOGIN_TYPE with VELRITO_LOGIN_URL. A new code must avoid every value already used
     * here.
     */
    public static final int VELRITO_LOGIN_TYPE = 1;
    public static final int VELRITO_REGISTER_TYPE = 2;
    public static final int VELRITO_GUEST_LOGIN_TYPE = 3;
    public static final int VELRITO_GUEST_BIND_TYPE = 4;
    public static final int VELRITO_PASSWORD_MODIFY_TYPE = 5;
    public static final int VELRITO_PARTNER_LOGIN_TYPE = 6;
    public static final int VELRITO_SERVER_TYPE = 7;
    public static final int VELRITO_FORGET_PASSWORD_TYPE = 8;
    public static final int VELRITO_CHECK_SESSION_TYPE = 9;
    public static final int VELRITO_CHECK_VERSION_TYPE = 10;
    public static final int EEFUNFUN_ROLE_TYPE = 11;
    public static final int VELRITO_GET_LANGUAGE_TYPE = 12;
    public static final int VELRITO_PAYLIST_TYPE = 13;
    public static final int VELRITO_BACKGROUND_COUNT_TYPE = 14;
    public static final int VELRITO_CS_ALL_QUESTION = 15;
    public static final int VELRITO_CS_SIG_QUESTION = 16;
    public static final int VELRITO_SUBMIT_QUESTION = 17;
    public static final int VELRITO_USER_RESPONSE = 18;
    public static final int VELRITO_QUESTION_SOLVE= 19;
    public static final int VELRITO_CS_PHONE_TYPE = 20;
    public static final int VELRITO_AD_TYPE = 21;
    public static final int VELRITO_GUEST_LOGIN_RECORD_TYPE = 22;
    public static final int VELRITO_GUEST_TRYPLAY_FINDBACK = 23;
    public static final int VELRITO_LOGIN_SERVER_TYPE = 24;
    public static final int VELRITO_NEW_LOGIN_SERVER_TYPE = 25;
    public static final int VELRITO_GUEST_CAN_PERMISSION_TYPE = 26;
    public static final int TSTORE_GET_ORDER_TYPE = 27;
    public static final int TSTORE_GET_PRODUCT_TYPE = 28;
    public static final int TSTORE_PAYMENT_TYPE = 29;
    public static final int TSTORE_REQUEST_VERIFY_TYPE = 30;
    public static final int VELRITO_CHANGE_PASSWORD_TYPE = 40;
    /**
     * These two values sit outside the request-code sequence. VELRITO_NOTIFICATION_TIME shares 19
     * with VELRITO_QUESTION_SOLVE, so the number alone does not tell which group a value came
     * from.
     */
    public static final int VELRITO_NOTIFICATION_TIME = 19;
    public static final int VELRITO_NOTIFICATION_MIMUTE = 55;
    
    /**
     * Fixed method-plus-path strings, each written as the HTTP verb followed directly by the path
     * with no separator.
     */
    public static final String VELRITO_BACK_LOG_SIGNATURE = "POST/allGame/getMobileMessage.do";
    /**
     * The two literals join at compile time into one constant ending in newPassword=. Any text
     * appended to it therefore lands right after that key.
     */
    public static final String VELRITO_CHANGE_PASSWORD_SIGNATURE = "POST/allGame/changePwd.do" + "newPassword=";
    
    /**
     * Same number as VelritoConstant.VELRITO_LOGIN_SUCCESS and VELRITO_CHECK_SESSION_SUCCESS, both
     * 1000.
     */
    public static final int VELRITO_REG_SUCCESS = 1000;
    
    /**
     * Shares the number 404 with the HTTP Not Found status.
     */
    public static final int VELRITO_NETWORK_ERROR = 404;
    
    /**
     * Field names code, state and message. RES_COMEFROM breaks the pattern by holding a value,
     * web-android, rather than a key name.
     */
    public static final String RES_CODE = "code";
    public static final String RES_STATE = "state";
    public static final String RES_MESSAGE = "message";
    public static final String RES_COMEFROM = "web-android";
    //通用参数
    public static final String RES_GAMECODE = "gamecode";
    /**
     * Equal to the standard HTTP Authorization header name.
     */
    public static final String RES_AUTHOR = "Authorization";
    public static final String RES_SIGNATURE = "signature";
    public static final String RES_CUSTOM_LANGUAGE = "customlanguage";
    public static final String RES_SYSTEM_LANGUAGE = "systemlanguage";
    
    //---------------------------登录、注册、设备
    public static final String RES_KEY = "key";
    /**
     * Holds the same text as USER_NAME further down, so either constant yields the key username.
     */
    public static final String RES_USERNAME = "username";
    public static final String RES_PASSWORD = "password";
    public static final String RES_USERTYPE = "usertype";
    public static final String RES_REGFROM = "regfrom";
    public static final String RES_MACHINEID = "machineid";
    public static final String RES_SESSIONID = "sessionid";
    public static final String RES_USERID = "userid";
    //---------------------------设备
    public static final String RES_MOBILEFROM = "mobilefrom";
    //---------------------------加密
    public static final String RES_CK = "ck";
    public static final String RES_FLAG = "flag";
    public static final String RES_TIMESTAMP = "timestamp";
    public static final String RES_CRTIME = "crtime";
    
    //--------------------绑定类型----------------------------------//
    public static final int VELRITO_BIND_TYPE_CS_TO = 500;
    public static final int VELRITO_BIND_TYPE_PAY_TO = 501;
    
    public static final String USER_EMAIL = "email";
    public static final String USER_NAME = "username";
    public static final String OPENID_IDENTITY = "identity";
    public static final String IS_VERIFY_USED = "isVerifyUsed";
    
    /**
     * 100 and 101 fall outside the 1 to 40 range of the request codes, so they cannot be confused
     * with them numerically.
     */
    public static final int GOOGLE_AUTH_CODE = 100;
    public static final int GOOGLE_AUTH_CANCEL_CODE = 101;
    
    /**
     * Toast text that VelritoSDKUtil.sendMsg shows when the device id comes back empty.
     */
    public static final String IS_NOT_PHONE = "this machine is not a phone!";
    
    public static final String RES_ANDROID = "android";
    
    /**
     * Test-host counterparts of some production URLs. Not every one is a plain host swap: guest
     * login and bind use anGuessLogin and anGuessBind, version info uses Updol/appVer.do instead
     * of Updol/anVerInfo.do, and partner login uses a different test domain.
     */
    public static final String TEST_VELRITO_LOGIN_URL = "http://tsmobile.game-portal.example/allGame.do?method=anLogin";
    public static final String TEST_VELRITO_REGISTER_URL = "http://tsmobile.game-portal.example/allGame.do?method=anRegisterAuth";
    public static final String TEST_VELRITO_GUEST_LOGIN_URL = "http://tsmobile.game-portal.example/guessLogin.do?method=anGuessLogin";
    public static final String TEST_VELRITO_GUEST_BIND_URL = "http://tsmobile.game-portal.example/guessLogin.do?method=anGuessBind";
    public static final String TEST_VELRITO_PASSWORD_MODIFY_URL = "http://tsmobile.game-portal.example/allGame.do?method=anChangeAuthPassword";
    public static final String TEST_VELRITO_PARTNER_LOGIN_URL = "http://tsmport.partner-test.example/login.do?method=anPartnerLogin";
    public static final String TEST_VELRITO_SERVER_URL = "http://tsmobile.game-portal.example/allGame.do?method=anListserver";
    public static final String TEST_VELRITO_VERSION_URL = "http://tsmobile.game-portal.example/Updol/appVer.do?method=getAnAppVersionInfo";
    public static final String TEST_VELRITO_CHECK_SESSION_URL = "http://tsmobile.game-portal.example/allGame.do?method=anCheckSession";
    
    /**
     * Paired by name with TSTORE_REQUEST_VERIFY_TYPE (30) and TSTORE_GET_ORDER_TYPE (27).
     */
    public static final String TSTORE_REQUEST_VERIFY = "http://ospay.game-portal.example/onestore/verify.jsp";
    public static final String TSTORE_GET_ORDER = "http://ospay.game-portal.example/onestore/order.jsp";
    public static final String TSTORE_PAY_KEY = "YOUR_TSTORE_PAY_KEY";
}
