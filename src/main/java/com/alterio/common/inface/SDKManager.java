/*
 * Bridges Unity and a single channel SDK. init(clz) checks the SDK's pay method for
 * HasNoPayFaceUI, builds the singleton with a Handler on currentActivity's main looper, and
 * creates and initialises the SDK, so currentActivity must be set and init called before the other
 * static entry points. Numeric codes from sendMessage reach handleMessage on the main thread,
 * which maps them to SDK calls. invoke(args) instead resolves a method name by reflection on the
 * SDK, then this class, then the current Activity. Player data from setUserInfo is kept in public
 * static fields.
 */
package com.alterio.common.inface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import com.alterio.autoupdate.AutoUpdate;
import com.alterio.common.activity.PayFace;
import com.alterio.common.annotations.CalledByU3D;
import com.alterio.common.annotations.HasNoPayFaceUI;
import com.alterio.common.config.AppConfig;
import com.alterio.common.dialog.LoginDialog;
import com.alterio.util.CommonUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK管理层
 */
public class SDKManager {
    private static SDKManager sdkManager;

    /**
     * Must be set before init, because the constructor takes its main looper; invoke also searches
     * its class as the last step.
     */
    public static Activity currentActivity;

    /**
     * Static and only ever switched to false, so once an SDK class marked HasNoPayFaceUI has been
     * passed to init, later init calls keep payments going straight to sdk.pay.
     */
    private static boolean hasPayFace = true;
    private Handler m_Handler = null;
    /**
     * Null when reflection could not create the SDK; handleMessage then drops every message and
     * invoke refuses every call.
     */
    private SDKInterface sdk;

    /**
     * unity调用sdk时所需
     */
    public static long accountID;
    public static String username;
    public static String puid;
    public static int serverid;
    public static String servername;
    public static String roleid;
    public static String roleName;
    public static String rolelevel;
    public static int pid;
    public static String money;
    public static String paymentString;
    public static String group;
    public static String vipLevel;
    public static String mExt;

    public static boolean isUI_World = false;//登录请求发出后置为true

    private SDKManager() {
        // 消息处理器
        m_Handler = new Handler(currentActivity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int code = msg.what;
                Log.d("Unity", "====code:" + code);
                if (sdk == null) {
                    return;
                }


                switch (code) {
                    // 登录逻辑
                    case 0x01:
                        // If the "tmsg" property holds text, login waits behind a tip dialog and
                        // starts only when the user presses its button; a null or empty value logs
                        // in at once.
                        String tipMsg = AppConfig.getInstance().getPropertie("tmsg");
                        if (tipMsg == null || "".equals(tipMsg)) {
                        	 sdk.login();
                        	 isUI_World = true;
                        } else {
                            showTipDialog(tipMsg);
                        }
                        break;
                    // 支付逻辑
                    case 0x02:
                        Activity activity = UnityPlayer.currentActivity;
                        // Chooses between the PayFace confirmation screen and a direct sdk.pay
                        // call with id 0 on Unity's current activity.
                        if (hasPayFace) {
                            Intent pay = new Intent(activity, PayFace.class);
                            activity.startActivity(pay);
                        } else {
                            sdk.pay(0, activity);
                        }
                        break;
                    // 切换账号请求
                    case 0x06:
                        sdk.changeAccount();
                        break;
                    // 注销请求
                    case 0x04:
                        sdk.logout();
                        break;
                    case 0x00C9:
                        // Code 0xC9 reads its parameters from the message Bundle, so it must be
                        // sent with sendMessage(Message), not as an empty message.
                        sdk.facebookInviter(msg.getData());
                        break;
                    default:
                        sdk.expandMessage(code);
                        break;
                }
            }
        };
    }


    /**
     * 发送消息
     *
     * @param code
     */
    public static void sendMessage(int code) {
        // Needs init to have run, since sdkManager is dereferenced directly; the code is handled
        // later on the main thread, not during this call.
        sdkManager.m_Handler.sendEmptyMessage(code);
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public static void sendMessage(Message msg) {
        sdkManager.m_Handler.sendMessage(msg);
    }

    /**
     * Queues the code into the same handleMessage switch as sendMessage(int), skipping the send
     * when the handler is null.
     */
    public static void SendUnityMessage(int code) {
        if (sdkManager.m_Handler != null) {
            sdkManager.m_Handler.sendEmptyMessage(code);
        }

    }

    private void feedbackSendMessageToUnity() {
    }

    /**
     * 通过反射获取实例对象
     *
     * @param clz
     * @return
     */
    private static SDKInterface getSDKInstance(Class<? extends SDKInterface> clz) {
        SDKInterface sdkInterface = null;
        try {
            // Requires an accessible no-argument constructor; if instantiation fails, the
            // exception is printed and null is returned.
            sdkInterface = clz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return sdkInterface;
    }

    /**
     * 获取SDK接口对象
     *
     * @return
     */
    public static SDKInterface getSDKInterface() {
        return sdkManager == null ? null : sdkManager.sdk;
    }

    public static void init(Class<? extends SDKInterface> clz) {
        if (clz != null) {
            // Runs before the constructor so hasPayFace is settled before any pay request can be
            // handled; a null class leaves any earlier manager in place.
            setHasPayFace(clz);
            sdkManager = new SDKManager();
            sdkManager.sdk = getSDKInstance(clz);
            if (sdkManager.sdk != null) {
                sdkManager.sdk.init();
            }
        }
    }

    @CalledByU3D
    public static boolean hasThirdExit() {
        boolean hasThirdExit = false;
        // Without SDKThirdExit the result is false and nothing is queued; with it, code 4 (logout)
        // is queued whatever hasThirdExit returns.
        if (sdkManager.sdk instanceof SDKThirdExit) {
            hasThirdExit = ((SDKThirdExit) sdkManager.sdk).hasThirdExit();
            sdkManager.m_Handler.sendEmptyMessage(4);
        }
        return hasThirdExit;
    }

    @CalledByU3D
    void SendUnityMessage(String statusCodeStr) {
        // Numeric strings only: "4" queues logout, while a non-numeric value throws
        // NumberFormatException to the caller.
        SendUnityMessage(Integer.parseInt(statusCodeStr));
    }

    @CalledByU3D
    public void upgradeRoleLevel(String level) {
        if (sdk instanceof SDKRoleInterface) {
            // A non-integer level such as "5a" throws NumberFormatException; for SDKs without
            // SDKRoleInterface the level is not parsed at all.
            int lv = Integer.parseInt(level);
            ((SDKRoleInterface) sdk).upgradeRoleSuccess(lv);
        }
    }

    @CalledByU3D
    public void setUserInfo(final String u3dinfo) {
        try {
        	JSONObject json = new JSONObject(u3dinfo);
        	// Expects {"user": {...}}; a missing key makes getString or getInt throw
        	// JSONException, which is caught, so fields set before that key keep their new values,
        	// later ones stay unchanged, and the save and enterGame are skipped.
        	JSONObject user = json.getJSONObject("user");
            // accountid must fit in a long; a non-numeric one throws NumberFormatException, which
            // is not caught here.
            accountID = Long.valueOf(user.getString("accountid"));
            username = user.getString("username");
            // puid and roleid are both read from the same "roleid" key.
            puid = user.getString("roleid");
            
            String serveridStr  = user.getString("serverid");
            // An empty serverid becomes 0 and "12" becomes 12; a non-numeric value throws
            // NumberFormatException, which is not caught.
            if(serveridStr == null || serveridStr.length() == 0){
            	serverid = 0;
            }else{
            	serverid = Integer.valueOf(user.getString("serverid"));
            }
            servername = user.getString("servername");
            roleid = user.getString("roleid");
            roleName = user.getString("rolename");
            rolelevel = user.getString("rolelevel");
            pid = user.getInt("pid");
            paymentString = user.getString("paymentstring");
            money = user.getString("money");
            group = user.getString("group");
            
            vipLevel = user.getString("viplevel");
            
            // Stores accountID under key "account" in the "accountid" preferences; commit writes
            // synchronously on the calling thread.
            UnityPlayer.currentActivity.getSharedPreferences("accountid", Context.MODE_PRIVATE).edit().putLong("account", accountID).commit();
           
            if(sdk instanceof SDKEnterGameInterface){
            	((SDKEnterGameInterface )sdk).enterGame();
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @CalledByU3D
    public String getResDownloadUrl() {
        return AppConfig.getInstance().getPropertie("resdownurl");
    }

    @CalledByU3D
    public String getCurrentAvailableMemorySize() {
        return AutoUpdate.getCurrentAvailableMemorySize() + "";
    }

    @CalledByU3D
    public String getNetworkType() {
        return CommonUtils.getNetworkType(UnityPlayer.currentActivity);
    }

    @CalledByU3D
    public void clipboardText(final String text) {
        Log.e("Unity", "clipboardText1:" + text);
        // Null or empty text is ignored; otherwise the copy is posted to the main-thread handler.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        m_Handler.post(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                Log.e("Unity", "clipboardText2:" + text);
                ClipboardManager manager = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
                manager.getText();
                Log.e("Unity", "clipboardText3:" + text);
                manager.setText(text);
                Log.e("Unity", "clipboardText4:" + text);
            }
        });
    }

    /**
     * MD5加密
     * @param value
     */
    @CalledByU3D
    public String getMD5(String value){
        return CommonUtils.md5(value);
    }

    @CalledByU3D
    public void onUmengEvent(String label) {
    }

    @CalledByU3D
    public void createRoleSuccess(String roleid) {
        if (sdk instanceof SDKRoleInterface) {
            ((SDKRoleInterface) sdk).createRoleSuccess(roleid);
        }
    }

    @CalledByU3D
    public void GetFeedBackInfo() {
    }

    /**
     * Builds {"callbackName": ..., "messageContent": ...} for method OnGetMessageSuc of the Unity
     * GameObject PT_ThirdNoticer; a null message leaves messageContent out, since JSONObject.put
     * removes null values.
     */
    public static void sendUnityMessage(String callbackName, String message) {
        JSONObject result = new JSONObject();
        try {
            Log.e("unity", "callbackName=" + callbackName);
            result.put("callbackName", callbackName);
            Log.e("unity", "messageContent=" + message);
            result.put("messageContent", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("PT_ThirdNoticer", "OnGetMessageSuc", result.toString());
    }

    @CalledByU3D
    public static void invoke(final Object... args) {
        StringBuilder sb = new StringBuilder();
        // These checks run on the calling thread and only log; the lookup and the call happen
        // later on the main thread.
        if (sdkManager == null) {
            sb.append("! -->>SDKManager invoke error! sdkManager is null");
            Log.e("Unity", sb.toString());
            return;
        }
        if (sdkManager.sdk == null) {
            sb.append("! -->>SDKManager invoke error! sdk is null");
            Log.e("Unity", sb.toString());
            return;
        }
        if (args == null || args.length == 0) {
            sb.append("! -->>SDKManager invoke error! args is null");
            Log.e("Unity", sb.toString());
            return;
        }
        // The first argument must be a String naming the method, or the cast throws
        // ClassCastException; the remaining arguments are passed on to the method.
        final String methodName = (String) args[0];
        if (CommonUtils.isEmpty(methodName)) {
            sb.append("! -->>SDKManager invoke error! methodName is null");
            Log.e("Unity", sb.toString());
            return;
        }

        sdkManager.m_Handler.post(new Runnable() {

            @Override
            public void run() {
                Object[] methodArgs = null;
                // Example: invoke("createRoleSuccess", "1001") gives methodArgs ["1001"]; a call
                // with only a name leaves methodArgs null.
                int len = args.length - 1;
                if (len > 0) {
                    methodArgs = new Object[len];
                    for (int i = 0; i < len; i++) {
                        methodArgs[i] = args[i + 1];
                    }
                }

                // Lookup order: SDK class first, then SDKManager, then the current Activity; the
                // first match of name and argument count wins.
                Class<?> sdkCls = sdkManager.sdk.getClass();
                boolean invoked = sdkManager.invoke(sdkCls, methodName, methodArgs);
                if (!invoked) {
                    invoked = sdkManager.invoke(SDKManager.class, methodName, methodArgs);
                }
                if (!invoked) {
                    invoked = sdkManager.invoke(currentActivity.getClass(), methodName, methodArgs);
                }
                if (!invoked) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("! -->>SDKManager invoke error! method \"");
                    sb.append(methodName);
                    sb.append("\" not found");
                    Log.w("Unity", sb.toString());
                }
            }

        });
    }

    private boolean invoke(Class<?> cls, String methodName, Object[] args) {
        Method[] methods;
        // Activity classes are searched through public methods, inherited ones included; the SDK
        // class and SDKManager only through methods they declare themselves, so an SDK method
        // inherited from a superclass is not found in the first step.
        if (Activity.class.isAssignableFrom(cls)) {
            methods = cls.getMethods();
        } else {
            methods = cls.getDeclaredMethods();

        }
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                Class<?>[] paramTypes = method.getParameterTypes();
                CalledByU3D u3dAnnotation = method.getAnnotation(CalledByU3D.class);
                // The annotation is not enforced: an unannotated method is still called after the
                // warning.
                if (u3dAnnotation == null) {
                    Log.w("Unity", "! -->>SDKManager invoke warning! method not add @CalledByU3D annotation");
                }
                try {
                    Object obj;
                    // The target object follows the class being searched: this manager, the
                    // current Activity, or the SDK instance.
                    if (cls == SDKManager.class) {
                        obj = sdkManager;
                    } else if (Activity.class.isAssignableFrom(cls)) {
                        obj = currentActivity;
                    } else {
                        obj = sdkManager.sdk;
                    }

                    // With no arguments the method is called bare. If the parameter counts differ,
                    // the next method of that name is tried, then the next class.
                    if (args == null || paramTypes == null) {
                        method.invoke(obj);
                    } else if (paramTypes.length == args.length) {
                        method.invoke(obj, args);
                    } else {
                        continue;
                    }
                    Log.i("Unity", "-->>SDKManager invoke: " + methodName + " ok");
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 设置所用SDK是否有支付二次确认界面
     */
    public static void setHasPayFace(Class<? extends SDKInterface> clz) {

        try {
            // getMethod resolves the public pay(int, Context); the annotation must be on that
            // resolved method, because @Inherited does not carry method annotations over to
            // overrides.
            Method method = clz.getMethod("pay", Integer.TYPE, Context.class);
            HasNoPayFaceUI noPayFaceUI = method.getAnnotation(HasNoPayFaceUI.class);
            if (noPayFaceUI != null) {
                hasPayFace = false;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }
    
    private void showTipDialog(String msg){
    	// Login starts only when the dialog's button is pressed, because the dialog cannot be
    	// cancelled any other way.
    	LoginDialog mLoginDialog = new LoginDialog(UnityPlayer.currentActivity);
    	mLoginDialog.showDialog();
    	mLoginDialog.setText(msg);
    	mLoginDialog.setDialogDismissLinstener(new LoginDialog.DialogDismissLinstener() {	
			@Override
			public void dialogDismissLinstener() {
				sdk.login();
				isUI_World = true;
			}
		});
    	
    }
}
