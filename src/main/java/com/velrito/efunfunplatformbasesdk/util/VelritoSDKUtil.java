/*
 * Static helpers for the SDK. They check input with regular expressions, report network state and
 * type, keep a persistent machine code, and look up the device id. They also load resources and
 * bitmaps, show toasts, and start intents for SMS, sharing and web links. The three compiled
 * patterns and a single Toast live in static fields shared by every caller. getMachineCode stores
 * its code in two places, the VELRITO preferences file and a file under getGuestFilePath, and
 * refills either store from the other.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class VelritoSDKUtil {
	
	private static final String TAG = VelritoSDKUtil.class.getSimpleName();
	
	private static final String EMAIL_REGEX = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	/**
	 * Needs at least one character, each a letter, digit, dot or underscore: pass_1.2 matches,
	 * while an empty string or pa ss does not.
	 */
	private static final String PASSWORD_REGEX = "^[a-zA-Z0-9._]+$";
	private static final String ACCOUNT_REGEX = "^[a-zA-Z0-9]+$";

	/**
	 * Compiled once when the class loads. CASE_INSENSITIVE changes nothing for these three
	 * patterns because each character class already lists both cases.
	 */
	private static Pattern EmailPattern= Pattern
			.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
	
	private static Pattern PasswordPattern= Pattern
			.compile(PASSWORD_REGEX, Pattern.CASE_INSENSITIVE);
	
	private static Pattern accountPattern= Pattern
			.compile(ACCOUNT_REGEX, Pattern.CASE_INSENSITIVE);
	
    private static Toast toast = null;
	
	
	/**
	 * matches() requires the whole string to fit, not just a part of it. A null argument makes
	 * matcher throw NullPointerException, here and in the two methods below.
	 */
	public static boolean validateEmail(String Email) {
		return EmailPattern.matcher(Email).matches();
	}
	
	public static boolean validatePassword(String password) {
		return PasswordPattern.matcher(password).matches();
	}
	
	public static boolean validateAccount(String account) {
		return accountPattern.matcher(account).matches();
	}
	
	/**
	 * Only the exact string 1 counts as guest; null or any other value returns false without
	 * throwing.
	 */
	public static boolean isGuest(String bindType){
		return "1".equals(bindType);
	}
	
	/**
	 * Returns false when there is no ConnectivityManager or no active network; otherwise returns
	 * what isAvailable reports for the active network.
	 */
	public static boolean checkNetworkState(Context context) {  
        boolean flag = false;  
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            return flag;  
        }else{
        	flag = cm.getActiveNetworkInfo().isAvailable();  
        }
        return flag;  
    }  
	
	/**
	 * Returns -1 when no network is active and available. Otherwise a mobile connection is mapped
	 * by subtype to its VelritoConstant number, and Wi-Fi, WiMAX and Ethernet all give
	 * VELRITO_TYPE_WIFI (50). Any other connection type keeps NETWORK_TYPE_UNKNOWN (99).
	 */
	public static int checkNetworkType(Context context){
		int networkType = VelritoConstant.NETWORK_TYPE_UNKNOWN;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if(info.getType() == ConnectivityManager.TYPE_MOBILE){
				// A subtype without a case of its own, including the unknown subtype, falls to
				// default and gives 99.
				switch(info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					networkType = VelritoConstant.NETWORK_TYPE_GPRS;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					networkType = VelritoConstant.NETWORK_TYPE_CDMA;
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					networkType = VelritoConstant.NETWORK_TYPE_1xRTT;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkType = VelritoConstant.NETWORK_TYPE_EDGE;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkType = VelritoConstant.NETWORK_TYPE_UMTS;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					networkType = VelritoConstant.NETWORK_TYPE_EVDO_0;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					networkType = VelritoConstant.NETWORK_TYPE_EVDO_A;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					networkType = VelritoConstant.NETWORK_TYPE_EVDO_B;
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					networkType = VelritoConstant.NETWORK_TYPE_HSDPA;
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					networkType = VelritoConstant.NETWORK_TYPE_HSUPA;
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkType = VelritoConstant.NETWORK_TYPE_IDEN;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					networkType = VelritoConstant.NETWORK_TYPE_HSPA;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkType = VelritoConstant.NETWORK_TYPE_LTE;
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					networkType = VelritoConstant.NETWORK_TYPE_EHRPD;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					networkType = VelritoConstant.NETWORK_TYPE_HSPAP;
					break;
	
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
					networkType = VelritoConstant.NETWORK_TYPE_UNKNOWN;
					break;
				}
			}else if(info.getType() == ConnectivityManager.TYPE_WIFI){
				networkType = VelritoConstant.VELRITO_TYPE_WIFI;
			}else if (info.getType() == ConnectivityManager.TYPE_WIMAX) {
				networkType = VelritoConstant.VELRITO_TYPE_WIFI;
			}else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
				networkType = VelritoConstant.VELRITO_TYPE_WIFI;
			}
		}else{
			networkType = -1;
		}
		return networkType;
	}

	/**
	 * Checks preferences first, then machine_code.file, and generates a new code only when both
	 * are empty. The same code is therefore returned as long as either store still holds it.
	 */
	public static String getMachineCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				VelritoConfig.VELRITO, 0);
		boolean hasMachineCode = sp.getBoolean("hasMachineCode", false);
		String machineCode = "";
		String guestPath = getGuestFilePath(context);
		if (hasMachineCode) {
			machineCode = sp.getString("machineCode", "");
		}
		// When a cached code exists but the file is gone, the file is rewritten from preferences.
		// A failed write is only printed, and the cached code is still returned.
		if (!machineCode.equals("")) {
			if (!FileUtil.isFileExist(guestPath, "machine_code.file")) {
				try {
					FileUtil.writeFile(guestPath, "machine_code.file",
							machineCode);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return machineCode;
		}
		
		// Reached when preferences hold no code. A non-empty file copy is saved into preferences
		// and returned; an empty file or a read failure falls through to generating a new code.
		if (FileUtil.isFileExist(guestPath, "machine_code.file")) {
			try {
				machineCode = FileUtil.readFile(guestPath,
						"machine_code.file");
				if (machineCode != null && !machineCode.equals("")) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("hasMachineCode", true);
					editor.putString("machineCode", machineCode);
					editor.commit();
					return machineCode;
				}
			} catch (IOException e) {
				VelritoLog.e(TAG, "read file fail");
				e.printStackTrace();
			}
			
		}
		
		// A new code is the game code, the current milliseconds and a random 0 to 999 with no
		// padding. For example, millis 1234567890123 and random 42 give DUKR123456789012342, so
		// the code length varies.
		machineCode = VelritoConstant.GAME_CODE
				+ System.currentTimeMillis() 
				+ (int)(Math.random() * 1000);
		
		try {
			FileUtil.writeFile(guestPath, "machine_code.file",
					machineCode);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("hasMachineCode", true);
			editor.putString("machineCode", machineCode);
			editor.commit();
		} catch (IOException e) {
			
			// After a failed file write, the new code is discarded and preferences stay untouched.
			// The caller gets an empty string, and the next call tries again.
			VelritoLog.e(TAG, "write file is fail!");
			machineCode = "";
			e.printStackTrace();
		}
		return machineCode;
		
	}
	
	/**
	 * Builds velrito/DUKR on external storage when FileUtil reports it available, otherwise under
	 * the app's internal files directory. The choice is made on each call, so the path can change
	 * if storage availability changes.
	 */
	private static String getGuestFilePath(Context context) {
		String filePath = "";
		if (FileUtil.isSdCardAvailable())
			filePath = FileUtil.getSdCardPath() + File.separator + "velrito"
					+ File.separator + VelritoConstant.GAME_CODE;
		else
			filePath = context.getFilesDir().getAbsolutePath() + File.separator
					+ "velrito" + File.separator + VelritoConstant.GAME_CODE;

		return filePath;
	}

    /**
     * <uses-permission android:name="android.permission.READ_PHONE_STATE"></uses-permission>
     */
    public static String getIMEI(Context context) {
        // Never returns null: a null getDeviceId result, or an exception thrown before assignment
        // such as a SecurityException without the permission above, both give an empty string.
        String imeiStr = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imeiStr = telephonyManager.getDeviceId();
            if(imeiStr != null){
            	VelritoLog.i(TAG, " imei = " + imeiStr);
            }else{
            	return "";
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return imeiStr;
    }
	
	public static String getResString(Context context,String key){
    	// Looks the string up by resource name at runtime. An unknown name makes getIdentifier
    	// return 0, and getString then throws Resources.NotFoundException.
    	return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }

	public static void sendMsg(Context context,String msg){
    	String imei = VelritoSDKUtil.getIMEI(context);
    	// An empty device id is taken to mean the device is not a phone, so a toast is shown and
    	// no SMS screen opens.
    	if (imei == null || "".equals(imei.trim())) {
			Toast.makeText(context, VelritoConfig.IS_NOT_PHONE, Toast.LENGTH_SHORT).show();
			return;
		}
		// smsto: with no number opens the compose screen with only the message body filled in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", msg);
		context.startActivity(intent);
    }
	
	public static void shareLine(Context context,String text){
		// text is appended exactly as given, so the caller must URL-encode it beforehand.
		context.startActivity(new Intent( 
            Intent.ACTION_VIEW, Uri.parse(VelritoConstant.LINE_SHARE_TEXT_URL + text)));
	}
	
	/**
	 * Throws NameNotFoundException when the package has no launch intent, such as when it is not
	 * installed. Otherwise it turns that launch intent into a view of uri.
	 */
	private static void shareLineByApp(final Context context, final Uri uri,final String text) 
			throws PackageManager.NameNotFoundException { 
			final PackageManager pm = context.getPackageManager(); 
			final Intent intent = pm.getLaunchIntentForPackage("jp.naver.line.android"); 
			if (intent == null) { 
			throw new PackageManager.NameNotFoundException(); 
			} 
			intent.setAction(android.content.Intent.ACTION_VIEW); 
			intent.setData(uri); 
			context.startActivity(intent); 
	} 
	
	/**
	 * Starts an ACTION_VIEW intent for the parsed url. If no activity can handle it, startActivity
	 * throws ActivityNotFoundException.
	 */
	public static void openNewUrl(Context context,String url){
		Uri uri = null;
		Intent i;
		uri = Uri.parse(url);
		try{
			context.getPackageManager().getLaunchIntentForPackage("");
		}catch (Exception e) {
			VelritoLog.e("share", "can not find line app!!!");
			i = new Intent();
		}
		i = new Intent(Intent.ACTION_VIEW,
				uri);
		context.startActivity(i);
		
	}
		
	public static Bitmap readBitMap(Context context, int resId) {
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, so transparent areas of
	    // the image lose their transparency.
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    opt.inPurgeable = true;
	    // 获取资源图片
	    InputStream is = context.getResources().openRawResource(resId);
	    return BitmapFactory.decodeStream(is, null, opt);
	}
	
	public static void showToast(Context context, CharSequence text) {  
        // One Toast is reused for all calls, so a new message replaces the visible text instead of
        // queueing another toast. The toast keeps the context passed on the first call.
        if (toast == null) {  
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);  
        } else {  
            toast.setText(text);  
        }  
        toast.show();  
	} 
	
	public static byte[] bitmapToBytes(Bitmap sourceBitmap){
		byte[] data = null;
		// A null bitmap gives null rather than an empty array.
		if(sourceBitmap != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so compress ignores the quality value of 100.
			sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			data = baos.toByteArray();
		}
		return data;
	}
}
