package com.alterio.autoupdate;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Static key/value store persisted as "key=value" lines. newInstance must run first, because path
 * stays null until then and deleteAppStateFile would throw.
 */
public class AppStateSaved {
	public static final String APP_STATE_FILENAME = "config/AppState.txt"; //保存应用运行时的状态信息
	
	public static final String KEY_RES_PACKAGE_TYPE = "RES_PACKAGE_TYPE"; // 游戏资源包类型：BASE 已经安装了基础资源包，LARGE 完整资源包
	public static final String KEY_BASE_RES_VER = "BASE_RES_VER"; //基础资源包的版本号
	
	public static final String RES_TYPE_BASE = "BASE"; //已经安装基础资源包
	public static final String RES_TYPE_LARGE = "LARGE"; //安装全部资源包
	
	private static HashMap<String, String> kvs = new HashMap<String, String>();
	
	private static String path;

	private static AppStateSaved instance = null;
	
	private AppStateSaved(){
		
	}
	
	public static void deleteAppStateFile(){
		File f = new File(path);
		if(f.exists()){
			f.delete();
		}
	}
	
	public static int getInt(String k){
		String v = kvs.get(k);
		// A missing or empty value reads as 0. A non-numeric value throws NumberFormatException.
		if(v == null || v.equals("")){
			return 0;
		}
		else{
			return Integer.valueOf(v);
		}
	}
	
	public static String getString(String k){
		return kvs.get(k);
	}
	
	private static void initAndcreate(){
		// With no file present, the type defaults to LARGE. refresh then deletes rather than
		// writes, so the file still does not exist afterwards.
		kvs.put(AppStateSaved.KEY_RES_PACKAGE_TYPE, AppStateSaved.RES_TYPE_LARGE);
		refresh();
    }

	/**
	 * This is true only when an instance exists, the file exists and the stored type is exactly
	 * BASE.
	 */
	public static boolean isWithBaseRes(){
		boolean ret = false;
		if(instance != null){
			File file = new File(path);
			if(file.exists()){
				String t = getString(KEY_RES_PACKAGE_TYPE);
				if(t != null){
					ret = t.equals(RES_TYPE_BASE);
				}
			}
		}
		return ret;
	}
		
	public static void newInstance(String apkPath, String updateDir){
		if (instance == null) {
			instance = new AppStateSaved();
			instance.readAppStateConfig(apkPath, updateDir);
		}
	}
	
	public static void put(String k, int v){
		kvs.put(k, v+"");
	}
	
	public static void put(String k, String v){
		kvs.put(k, v);
	}
	
	private static void readAppStateConfig() {
		FileInputStream in = null;
		DataInputStream stream = null;
		Log.d("Unity", "AppStateSaved path: " + path);
		if(path == null){
			return;
		}
		if ("".equals(path)) {
			return;
		}

		File file = new File(path);
		
		if(!file.exists()){
			initAndcreate();
			return;
		}
		Log.d("Unity", "AppStateSaved file exists = " + file.exists());
		try {
			in = new FileInputStream(file);
			stream = new DataInputStream(in);// 文件
			String line;
			while ((line = stream.readLine()) != null) {
				// Any line containing '#' is skipped whole, not just from the '#' onwards.
				if (!line.trim().equals("") && !line.startsWith("#")&& !line.contains("#")) {
					String[] sArray = line.split("=");
					if (sArray.length >= 2) {
						// Only the text up to the second '=' is kept as the value, so "a=b=c"
						// stores "b".
						kvs.put(sArray[0], sArray[1]);
					}
				}
			}
		} catch (IOException e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}

		}
	}
	
	private void readAppStateConfig(String apkPath, String updateDir){
		path = apkPath + updateDir + APP_STATE_FILENAME;
		readAppStateConfig();
	}
	
	public static void refresh(){
		StringBuilder sb = null;
		
		if(path != null && (!path.equals("")) && kvs.size() != 0){
			sb = new StringBuilder();
			File f = new File(path);
			// If any value equals LARGE, the file is deleted and nothing is written. Every key is
			// checked, not just the package type.
			for(String k : kvs.keySet()){ //此处注意,如果是大资源包类型，不需要保存此文件，直接删除之
				String curPackageType = kvs.get(k);
				if(curPackageType.equals(AppStateSaved.RES_TYPE_LARGE)){
					if(f.exists()){
						f.delete();
					}
					return;
				}else{
					sb.append(k).append("=").append(kvs.get(k)).append("\r\n");
				}
			}
			
			FileOutputStream out = null;
			try{
				out = new FileOutputStream(f);
				out.write(sb.toString().getBytes("UTF-8"));
				out.flush();
			}catch(IOException e){
				
			}finally{
				if(out != null){
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Reloads from disk and drops any in-memory puts that were not saved with refresh.
	 */
	public static void reset(){
		kvs.clear();
		readAppStateConfig();
	}
}
