/*
 * Runs the startup update check. The chain starts with Check and Begin. A worker thread fetches
 * and parses the server's version properties into config. Results come back as AutoUpdateState
 * codes on mHandler, and the handler moves the flow on. The next step is one of four: extract
 * bundled resources, queue patch and APK downloads for ResourceLoader, send the user to a store,
 * or start the game. State is shared through static fields (activity, config, dialog, context,
 * resPath), so the latest constructor call overwrites them, and one must run before Check. Small
 * marker files under <root><dirbase>config/ track the resource version, a pending APK, the cleanup
 * marker and the first-extraction marker.
 */
package com.alterio.autoupdate;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.Toast;

import com.alterio.common.activity.BaseActivity;
import com.alterio.common.config.AppConfig;
import com.alterio.util.CommonUtils;
import com.alterio.util.PreferencesUtil;
import com.alterio.util.Strings;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "NewApi", "HandlerLeak", "NewApi" })
public class AutoUpdate {
	// Static so the static helpers (installAPK, SaveLocalVer, showWaitDialog, save_isFirst) can
	// reach it; each constructor call replaces it.
	public static BaseActivity activity = null;
	// Server properties from the last successful parse in InitVariable; getProperties returns null
	// until that parse has run.
	private Properties pro;
	// Chunk size used when reading the small local text files.
	int BUFF_SIZE = 1024;
	// Download and unzip tasks queued by createDownLoadTask and resUpdate, handed whole to
	// ResourceLoader.init; the extension-package path clears it first.
	private Vector<Task> allTask = new Vector<Task>();    // 任务信息
	ProgressDialog proDialog = null; //进度条
	private static boolean thirdUpdatedApk = false;
	static String DATA_PATH = "";
	static String MKDIR = "";
	static String Version_Path = ""; 
	static String fromVersionDir = "";
	static String _iMkDirs[] = null;
	// Holds the URLs given to the constructor plus every value parsed from the server;
	// InitVariable replaces it wholesale when it switches to the test list.
	public static XMLConfig config;
	// The single loading dialog; showWaitDialog closes the previous one before creating a new one.
	static WelcomeLoadingView dialog;
	// Checked after all resource tasks finish: when true, installAPK runs instead of
	// StartMainGame.
	static boolean needInstallApk = false;
	// Used for storage-volume lookup and the app's external files directory while choosing the
	// resource root.
	private static Context context;
	private static UpdateNoticeView noticeView;
	// Storage root cached by getSDPath for the rest of the process.
	private static String resPath;
	static String channel;
	// True from BEGIN_EXTPACKAGE until that download finishes or is stopped; it changes what
	// DOWN_RESALL does.
	static boolean extpackageDownloading = false;
	
	// mFlag is not stored. mUrl becomes the version list URL; mTestUrl is the list used when the
	// installed build is ahead of the server by at least iver.
	public AutoUpdate(BaseActivity mA, int mFlag,
			String mUrl, String mTestUrl,Context mC) {
		activity = mA;
		config = new XMLConfig();
		config.verurl = mUrl;
		config.testverurl = mTestUrl;
		context = mC;
	}

	public static void eventCount(String useId) {
		if (CommonUtils.isNotEmpty(channel) && CommonUtils.isNotEmpty(useId)) {
		}
	}
	
	// Same as the other constructor, and also stores the app channel.
	public AutoUpdate(BaseActivity mA, int mFlag,
			String mUrl, String mTestUrl,Context mC,String mAppChannel) {
		channel = mAppChannel;
		activity = mA;
		config = new XMLConfig();
		config.verurl = mUrl;
		config.testverurl = mTestUrl;
		context = mC;
	}
	
	// Lets a local file override the version URL, then does the network fetch off the calling
	// thread.
	private void Begin()
	{
		Log.d("AutoUpdate","AutoUpdate:Begin");
		// ReadVersionUrl returns false only when reading the override file throws; that, or an
		// empty URL, ends in the fatal timeout box.
		if(ReadVersionUrl() == true && !config.verurl.equals(""))
		{
			InitVariableInThread();
		}
		else
		{
			DDLMessageBox(activity
					.getResources()
					.getString(ResourceUtil.getStringId(activity, "ddl_connection_timeout")));
		}
	}

	// Modal box with only a confirm button. Confirming calls System.exit, so every caller treats
	// it as the end of the update flow.
	private void DDLMessageBox(String msg) {
		final AlertDialog ad = new AlertDialog(activity);
		ad.initDialog();
		ad.setMessage(msg);
		ad.setTitle(activity.getResources().getString(
				ResourceUtil.getStringId(activity, "ddl_app_name")));
		Button btYes = ad.getButtonYes();
		btYes.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ddl_confirm")));
		btYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ad.myDialogCancel();
				System.exit(0); // 直接退出
			}
		});
		ad.getButtonNo().setVisibility(View.GONE);
		ad.myDialogShow();
	}
	
	// Runs on the worker thread. It touches no views and reports every outcome by posting a
	// message to mHandler.
	private void InitVariable() {
		// 联网更新
		String url = config.verurl;
		// Only http and https URLs pass URLUtil.isNetworkUrl; anything else fails at once.
		if (!URLUtil.isNetworkUrl(url)) {
            mHandler.sendEmptyMessage(AutoUpdateState.INIT_FAIL);
        } else {
        	try {
            	URL myurl = new URL(url);
            	HttpURLConnection conn = (HttpURLConnection)myurl.openConnection();
            	// Asks for an uncompressed response.
            	conn.setRequestProperty("Accept-Encoding", "identity");
            	conn.setUseCaches(false);
            	// Timeouts are in milliseconds: 100 s to connect and 300 s to read.
            	conn.setConnectTimeout(OVARTIME_CONNECT);
            	conn.setReadTimeout(OVARTIME_READ);
            	conn.connect();
				// This stream is only null-checked; ParseXML.parse is given the URL string, not
				// this stream.
				InputStream is = conn.getInputStream();
				if (is == null) {
					mHandler.sendEmptyMessage(AutoUpdateState.INIT_FAIL);
					return;
				}
				ParseXML cf = new ParseXML();
            	try {
    				cf.parse(url);
    			} catch (Exception e) {
    				mHandler.sendEmptyMessage(AutoUpdateState.INIT_FAIL);
    				return;
    			}

    			// Also published to AppConfig so getAllResUrl and getBaseResUrl can later look up
    			// allresurl and baseallresurl by key.
    			pro = cf.getProps();
    			AppConfig.getInstance().setProperties(pro);
    			// parseInt throws on a missing key (null) or non-numeric text. The outer catch
    			// turns that into INIT_FAIL, so allresver, resver, ismaintain, isopen, apkver,
    			// section and iver must all be present.
    			config.allresver = Integer.parseInt(pro.getProperty("allresver"));
    			Downloader._CURDOWNLOAD = Integer.parseInt(pro.getProperty("resver"));
    			config.nIsServerMaintain = Integer.parseInt(pro.getProperty("ismaintain")); // 急信(是否停机维护)
    			config.strServerMaintain= pro.getProperty("strmaintain");
    			config.nIsServerOpen =	Integer.parseInt(pro.getProperty("isopen")); // 是否开服
    			config.strServerOpen = pro.getProperty("stropen");
    			config.svrapkver = Integer.parseInt(pro.getProperty("apkver"));
    			config.svrresver = Integer.parseInt(pro.getProperty("resver"));
    			config.apkurl = pro.getProperty("apkurl");
    			config.resurl = pro.getProperty("resurl");
    			config.dirbase = pro.getProperty("dirbase");
    			
    			config.md5Apk = pro.getProperty("md5apk");  
    			config.md5AllRes = pro.getProperty("md5allres");
    			// Indexed 0..svrresver inclusive; for example, resver 3 reads md5res0 through
    			// md5res3 into an array of 4.
    			config.md5Res = new String[config.svrresver + 1];
    			config.resdownurl = pro.getProperty("resdownurl");
    			for (int i = 0; i <= config.svrresver; i++) {
    				config.md5Res[i] = pro.getProperty("md5res"	+ Integer.toString(i));
    			}
    			// Set up with the storage root and dirbase parsed just above; getSDPath may choose
    			// and save the root here on first run.
    			AppStateSaved.newInstance(getSDPath(), config.dirbase);
    			
    			config.md5Apk = pro.getProperty("md5apk");
    			config.md5AllRes = pro.getProperty("md5allres");
    			config.md5Res = new String[config.svrresver + 1];
    			config.serverip = pro.getProperty("serverip");
    			for (int i = 0; i <= config.svrresver; i++) {
    				config.md5Res[i] = pro.getProperty("md5res"+ Integer.toString(i));
    			}
    			
    			// Number of server lines, with values of 0 or less clamped to 1. The arrays are
    			// 1-based and slot 0 is unused, so section 2 reads sectionname1/sectionname2 and
    			// sectionip1/sectionip2 into arrays of 3.
    			config.section = Integer.parseInt(pro.getProperty("section"));	// 线路信息
    			if(config.section <= 0)
    				config.section = 1;
    			config.sectionName = new String[config.section+1];
    			for ( int i = 1; i <= config.section; i ++ )
    			{
    				config.sectionName[i] = pro.getProperty("sectionname" + Integer.toString(i));
    			}
    			config.sectionIp = new String[config.section+1];
    			for ( int i = 1; i <= config.section; i ++ ) 
    			{
    				config.sectionIp[i] = pro.getProperty("sectionip" + Integer.toString(i));
    			}
    			
    			config.apkUrlBase = pro.getProperty("apkurlbase");
    			config.md5ApkBase = pro.getProperty("md5apkbase");
    			
    			// The extension package is optional; without extresurl, config.extResUrl keeps its
    			// default.
    			if(pro.containsKey("extresurl"))
    			{
    				config.extResUrl = pro.getProperty("extresurl");
    				config.md5ExtResAll = pro.getProperty("extmd5");
    			}
    			// The base-resource block is read only when baseresurl is present; the version
    			// strings are trimmed before parsing.
    			if(pro.containsKey("baseresurl"))
    			{
    				config.baseResUrl = pro.getProperty("baseresurl");
    				config.md5BaseResAll = pro.getProperty("basemd5allres");
    				config.baseResVersionUpdated = Integer.valueOf(pro.getProperty("baseresver").trim());
    				config.baseResVersionAll = Integer.valueOf(pro.getProperty("baseallresver").trim());
    				config.md5BaseResUpdated = new String[config.baseResVersionUpdated + 1];
    			}
    			// Per-version MD5s for base patches, indexed 0..baseResVersionUpdated.
    			for (int i = 0; i <= config.baseResVersionUpdated; i++) {
    				config.md5BaseResUpdated[i] = pro.getProperty("basemd5res" + i);
    			}
    			
    			config.iver = Integer.parseInt(pro.getProperty("iver"));
    			
    			config.UploadIp = pro.getProperty("uploadip");
    			config.UploadPort= pro.getProperty("uploadport");
    		
    			config.DownloadIp = pro.getProperty("downloadip");
    			config.DownloadPort = pro.getProperty("downloadport"); 
    			
    			// Without picsize the count is 0, giving a one-slot array and no lookups; md5pic
    			// keys are 1-based.
    			if(pro.containsKey("picurl")){
    				config.picurl = pro.getProperty("picurl");
    				if(pro.containsKey("picsize")){
    					config.picsize = Integer.parseInt(pro.getProperty("picsize"));
    				}else{
    					config.picsize = 0;
    				}

    				config.md5Pic = new String[config.picsize+1];
    				for(int i=1;i<=config.picsize;i++){
    					config.md5Pic[i] = pro.getProperty("md5pic"+i);
    				}
    			}
    			
    			if(pro.containsKey("notice")){
    				config.notice = pro.getProperty("notice");
    			}
    			
    			if(pro.containsKey("tips")){
    				config.tips = pro.getProperty("tips");
    			}
    			
    			if(pro.containsKey("loginurl")){
    				config.loginUrl = pro.getProperty("loginurl");
    			}
    			if(pro.containsKey("billurl")){
    				config.billUrl = pro.getProperty("billurl");
    			}
    			// A build far enough ahead of the server is treated as a test build. config is
    			// reset to just the test URL, and TESTSERVERCONNECTION reruns InitVariable with
    			// it. Example: installed versionCode 105, server apkver 100, iver 5 gives 5 >= 5,
    			// so it switches.
    			if( this.getCurrentVersion() - config.svrapkver >= config.iver ) {//是否使用测试更新列表
    				String strurl = config.testverurl;
    				config = new XMLConfig();
    				config.verurl = strurl;
    				mHandler.sendEmptyMessage(AutoUpdateState.TESTSERVERCONNECTION);
    			}
    			else {
    				if(pro.containsKey("feedbackurl")){
    					config.feedbackUrl = pro.getProperty("feedbackurl");
    				}
    				Log.d("Unity","version="+config.verurl);
    				// clean.txt absent means cleanup is still pending; partial zips in config/ are
    				// deleted and the marker is written, so this runs once per storage root.
    				if(isClean())
    					cleanBadFiles();
    				
    				// 首次运行时记录标记
    				if (CommonUtils.isEmpty(PreferencesUtil.get("scaz"))) {
    					PreferencesUtil.save("scaz", "YES");
    				}

    				// With one line its IP is taken from sectionip1; with several, serverip keeps
    				// the serverip property. Both messages lead to chackCopyRes in the handler.
    				if(config.section <= 1)
    				{
    					config.serverip = config.sectionIp[1];
    					mHandler.sendEmptyMessage(AutoUpdateState.SELECTSERVER_OK);
    				}
    				else
    				{
    					mHandler.sendEmptyMessage(AutoUpdateState.INIT_OK);
    				}
    			}
            } catch (Exception e) {
            	e.printStackTrace();
            	mHandler.sendEmptyMessage(AutoUpdateState.INIT_FAIL);
            }
        }
	}
	
	// Starts a new thread on each call. Exceptions escaping InitVariable are swallowed, so
	// failures surface only through the INIT_FAIL messages it posts itself.
	private void InitVariableInThread() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InitVariable();
					} catch (Exception e) {
						
					}
	
				}
			}).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Opens the system package installer on the file Uri, then finishes the activity and exits the
	// process; nothing after this call runs.
	private static void InstallAPK(File apkfile){

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		activity.startActivity(intent);
		activity.finish();
		System.exit(0);
	}
	
	// Loads the local resource version from config/version8.txt into config.curresver, with all
	// whitespace removed and empty text read as 0. A missing file means version 0, and the file is
	// created. Returns false when an IOException occurs or the file cannot be created; non-numeric
	// content throws out of this method.
	private boolean ReadLocalVer() {
		boolean bRet = false;
		try {
			File localFile = new File(getSDPath() + config.dirbase +"config/version8.txt");
			if (localFile.exists()) {
				// 开始读取版本号
				String sVer = "";
				FileInputStream fin = new FileInputStream(localFile);
				if (fin != null) {
					byte[] b = new byte[BUFF_SIZE];
					int count = 0;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					while ((count = fin.read(b)) != -1) {
						baos.write(b, 0, count);
					}
					// Decoded with the platform default charset.
					String content = new String(baos.toByteArray());
					
					sVer = ReplaceBlank(content);
					Log.d("ReadLocalVer", "ReadLocalVer:"+sVer);
					if(sVer == null || "".equals(sVer))
					{
						config.curresver = 0;
					}
					else
					{
						int nVersion = Integer.parseInt(sVer);
						config.curresver = nVersion;
					}
				
					fin.close();
					baos.close();
				}
				bRet = true;
			} else {
				
				config.curresver = 0;
				bRet = SaveLocalVer();
			}
		} catch (IOException ex) {

		}
		return bRet;
	}
	
	// If config/urlxml.txt exists, its content with all whitespace removed replaces config.verurl;
	// otherwise the constructor URL stays. Returns true unless reading throws an IOException.
	private boolean ReadVersionUrl() {
		
            boolean bRet = false;
			
			try {
				Log.d("AutoUpdate","AutoUpdate:ReadVersionUrl");
				File localFile = new File(getSDPath() + config.dirbase + "config/urlxml.txt");
				if (localFile.exists()) {
					// 开始读取版本地址
					String sVer = "";
					FileInputStream fin = new FileInputStream(localFile);
					if (fin != null) {
						byte[] b = new byte[BUFF_SIZE];
						int count = 0;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						while ((count = fin.read(b)) != -1) {
							baos.write(b, 0, count);
						}
						String content = new String(baos.toByteArray());
						
						sVer = ReplaceBlank(content);
						config.verurl = sVer;
						Log.d("AutoUpdate","AutoUpdate:"+config.verurl);
						fin.close();
						baos.close();
					}
					bRet = true;
				} else {
					Log.d("AutoUpdate","AutoUpdate:ReadVersionUrl" + getSDPath() + config.dirbase + "config/urlxml.txt");
					bRet = true;
				}
			} catch (IOException ex) {
			}
			return bRet;
		
	}
	
	// Removes every whitespace character; for example, " 12\r\n" becomes "12". A null input gives
	// the empty string.
	public static String ReplaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	
	// Writes config.curresver as decimal text, creating config/ through getRealFileName when
	// needed; returns false when the write throws.
	public static boolean SaveLocalVer() {
		boolean bRet = false;
		try {
			File localFile = getRealFileName(getSDPath() + config.dirbase,
					"config/version8.txt");
			
				FileOutputStream fout = new FileOutputStream(localFile);
				if (fout != null) {
					Log.d("AutoUpdate","SaveLocalVer:"+Integer.toString(config.curresver).getBytes());
					fout.write(Integer.toString(config.curresver).getBytes());
					fout.close();
				}
				bRet = true;
		} catch (IOException ex) {
			ex.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	
	// 保存待安装apk的文件路径
	private static void SaveTempApkFile(String sApkFileName)
	{
		// Records the pending APK path in config/apktemp.txt so DeleteTempApkFile on a later run
		// can find it; IO errors are ignored.
		try{
			File localFile = getRealFileName(getSDPath() + config.dirbase,
					"config/apktemp.txt");
			
			FileOutputStream fout = new FileOutputStream(localFile);
			if (fout != null) {
				fout.write(sApkFileName.getBytes());
				fout.close();
			}
		}catch (IOException e) {
		}
	}
	
	// Cleans up a previously downloaded APK named in config/apktemp.txt.
	private void DeleteTempApkFile(){
		try {
			String filename = getSDPath() + config.dirbase +"config/apktemp.txt";
			File localFile = new File(filename);
			if (localFile.exists()) {
				// 开始读取文件名
				String sFileName = null;
				FileInputStream fin = new FileInputStream(localFile);
				if (fin != null) {
					byte[] b = new byte[BUFF_SIZE];
					int count = 0;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					while ((count = fin.read(b)) != -1) {
						baos.write(b, 0, count);
					}
					String content = new String(baos.toByteArray());
					
					sFileName = ReplaceBlank(content);
					
					fin.close();
					baos.close();
					
					File tempApk = new File(sFileName);
					// 仍需安装且已下载的apk校验通过时保留
					if(getCurrentVersion() < config.svrapkver && tempApk.exists() && config.md5Apk.equalsIgnoreCase(MD5Util.getFileMD5String(tempApk)))
					{
						return;
					}
					// Paths shorter than 5 characters are not deleted; the record file and the
					// "<apk>_config" sidecar are removed either way.
					if(sFileName.length()>=5)
						delFile(sFileName);
				}
				delFile(filename);
				File tempCfgApk = new File(sFileName+"_config");
				if(tempCfgApk != null)
				{
					if (tempCfgApk.exists() && tempCfgApk.exists()){
						tempCfgApk.delete();
					}
				}
			}
		} catch (IOException ex) {
		}
	}
	
	
	// Returns true when the process was started and waited for without an exception, whatever its
	// exit code.
	public boolean execCommand(String command) {
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;

		try {
			proc = runtime.exec(command);
			proc.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private void delFile(String filename) {
		File localFile = new File(filename);
		if (localFile.exists()){
			localFile.delete();
		}
	}
	
	/**
	 * @description 开始检查资源
	 * */
	private void Start(){
		//assets中有全量资源包且尚未释放过
		if(isAllExists(activity) && isFirst()){
			// With a bundled full archive whose marker is not yet at the storage root, the assets
			// are extracted first. DOWN_RESALL then saves the version, writes the marker and calls
			// Start again, which now reaches resUpdate.
			copyAssetsResToSdCard();
		}else{
			resUpdate();
		}
	}
	
	/** 
	 * @return 资源保存路径
	 */  
	public static String getSDPath() { 
		// Resolved once per process. The saved preference path is reused while its <dirbase>config
		// directory still exists; otherwise a new root is chosen and saved.
		if (CommonUtils.isEmpty(resPath)) {
			String path = PreferencesUtil.get("resPath");
			if (CommonUtils.isEmpty(path) || !checkResVaild()) {
				path = firstRecordResPath();
				PreferencesUtil.save("resPath", path);
			}
			resPath = path;
		}
		return resPath;
	}

	// The saved root counts as valid only when <root><dirbase>config exists, meaning resources
	// were already placed there.
	private static boolean checkResVaild() {
		String savePath = PreferencesUtil.get("resPath");
		if (CommonUtils.isEmpty(savePath)) {
			return false;
		}
		File file = new File(savePath + config.dirbase + "config");
		return file.exists();
	}

	// Chooses the storage root on first use or when the saved one no longer holds resources. The
	// returned path is <volume>/Android/data/<package>/files.
	private static String firstRecordResPath() {
		String[] sdPaths = new String[]{getStoragePath(context, false), getStoragePath(context, true)};
		Log.d("Unity", "==sdPaths[0]==" + sdPaths[0]);
		Log.d("Unity", "==sdPaths[1]==" + sdPaths[1]);
		String sdPath = null;
		long defaultSize = 0;
		long externalSize = 0;
		if (sdPaths[1] != null) {
			File externalStorage = new File(sdPaths[1]);
			externalSize = getAvailableMemorySize(externalStorage);
		}
		
		// A volume that already holds this app's resources wins over any size comparison.
		String existPath = findExistingResPath(sdPaths);
		Log.d("Unity", "==existPath==" + existPath);
		if (CommonUtils.isEmpty(existPath)) {
			if (sdPaths[0] != null) {
				File defaultStorage = new File(sdPaths[0]);
				defaultSize = getAvailableMemorySize(defaultStorage);
				// 2147483648 bytes is 2 GiB. The internal volume is preferred when it has more
				// free space than that; otherwise the removable volume is tried against the same
				// limit.
				if (defaultSize > 2147483648L) {
					Log.d("Unity", "==defaultSize > memorySize==");
					sdPath = sdPaths[0];
				} else {
					if (sdPaths[1] != null) {
						File externalStorage = new File(sdPaths[1]);
						externalSize = getAvailableMemorySize(externalStorage);
						if (externalSize > 2147483648L) {
							Log.d("Unity", "==externalSize > memorySize==");
							sdPath = sdPaths[1];
						} else {
							Log.d("Unity", "==defaultSize:" + defaultSize
									+ "||externalSize:" + externalSize
									+ "||sdPath" + sdPath); 
							// Neither volume has more than 2 GiB free, so the one with more free
							// space wins; a tie picks the removable one. Example: 1.5 GiB internal
							// and 1.8 GiB removable picks removable.
							if (defaultSize > externalSize) {
								sdPath = sdPaths[0];
							} else {
								sdPath = sdPaths[1];
							}
						}
					} else {
						Log.d("Unity", "==all null sdcard==");
						// Internal space is 2 GiB or less and there is no removable volume, so the
						// app's external files directory is used directly.
						sdPath = context.getExternalFilesDir(null).getAbsolutePath();
					}
				}
			} else if (sdPaths[1] != null) {
				sdPath = sdPaths[1];
			} else {
				Log.d("Unity", "==all null sdcard==");
				sdPath = context.getExternalFilesDir(null).getAbsolutePath();
			}
			Log.d("Unity", "==compare size==defaultSize:" + defaultSize
					+ "||externalSize:" + externalSize
					+ "||sdPath" + sdPath); 
			
			// An empty choice falls back to the app's external files directory; otherwise the
			// per-app files directory on the chosen volume is built.
			if (CommonUtils.isEmpty(sdPath)) {
				existPath = context.getExternalFilesDir(null).getAbsolutePath();
			} else {
				existPath = sdPath
						+ "/Android/data/"
						+ activity.getPackageName()
						+ "/files";
				File file = new File(existPath);
				if (!file.exists()) {
					// mkdir creates only the last level, so the parent directories must already
					// exist.
					file.mkdir();
				}
			}
			Log.i("Unity", "==first sdPath:" + existPath);

		}
		return existPath;
	}
	
	// Takes the part of this app's external files directory from "/Android/data" on, for example
	// "/Android/data/<package>/files". It appends that to each volume root and returns the first
	// whose <dirbase>config exists.
	private static String findExistingResPath(String[] sdPaths) {
		String existPath = null;
		if (CommonUtils.isEmpty(sdPaths) == false) {
			File externalStorage = context.getExternalFilesDir(null);
			String filesPath = externalStorage.getAbsolutePath();
			int index = filesPath.indexOf("/Android/data");
			filesPath = filesPath.substring(index);
			
			for (String path : sdPaths) {
				File file = new File(path + filesPath + config.dirbase + "config");
				if (file.exists()) {
					existPath = path + filesPath;
					break;
				}
			}
		}
		return existPath;
	}
	
	// Maps a download URL to a same-named file in config/; for example, ".../res/3.zip" becomes
	// <root><dirbase>config/3.zip. The last '.' must come after the last '/'.
	public static String getSavePath(String netUrl) {
		// /root/demo/a.doc
		String pathTemp = netUrl.substring(netUrl.lastIndexOf("/")+1, netUrl.lastIndexOf("."));
		String suffix = netUrl.substring(netUrl.lastIndexOf(".")+1, netUrl.length());
		return getSDPath() + config.dirbase + "config/" +
				pathTemp + "." + suffix;
	}
	
	// Builds a File under baseDir from a slash-separated path, creating the intermediate
	// directories. Each segment is re-decoded from ISO-8859-1 bytes as GB2312.
	// "config/version8.txt" creates baseDir/config and returns baseDir/config/version8.txt; a path
	// without a slash becomes a direct child of baseDir.
	public static File getRealFileName(String baseDir, String absFileName) {
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		String substr;
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);
			}
			if (!ret.exists()) {
				ret.mkdirs();
			}
			
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
		} else if (dirs.length == 1){
			ret = new File(ret, absFileName);
		}
		return ret;
	}

	/** 
	 * 获取内置SD卡和外置SD卡路径 
	 * 
	 * @param context 
	 * @param is_removale  true 外置，false 内置
	 * @return 
	 */  
	private static String getStoragePath(Context context, boolean is_removale){  
	    // 使用getSystemService(String)检索一个StorageManager用于访问系统存储功能。  
	    StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);  
	    // Reaches the volume list through reflection on StorageManager.getVolumeList and
	    // StorageVolume.getPath/isRemovable. Returns the path of the first volume whose removable
	    // flag matches; null if none matches or reflection fails.
	    Class<?> storageVolumeClazz = null;  
	    try {  
	        storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");  
	        Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");  
	        Method getPath = storageVolumeClazz.getMethod("getPath");  
	        Method isRemovable = storageVolumeClazz.getMethod("isRemovable");  
	        Object result = getVolumeList.invoke(mStorageManager);  
	        final int length = Array.getLength(result);  
	        for(int i = 0; i < length; i++){  
	            Object storageVolumeElement = Array.get(result, i);  
	            String path = (String) getPath.invoke(storageVolumeElement);  
	            boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);  
	            if(is_removale == removable){  
	                return path;  
	            }  
	        }  
	    } catch (ClassNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (InvocationTargetException e) {  
	        e.printStackTrace();  
	    } catch (NoSuchMethodException e) {  
	        e.printStackTrace();  
	    } catch (IllegalAccessException e) {  
	        e.printStackTrace();  
	    }  
	    return null;  
	}
	 
	/** 
	 * 复制assets资源到SDcard
	 */
	public void copyAssetsResToSdCard() {
		// Uses its own one-task vector rather than allTask, so no queued downloads run with the
		// extraction.
		Vector<Task> mAllTask = new Vector<Task>();
		final Task writeFileTask;
		showWaitDialog("");
		writeFileTask = new AssetsResToSdCardTask(3, dialog);
		writeFileTask.tipText = activity.getResources().getString(
				ResourceUtil.getStringId(activity, "ddl_extract"));
		ResourceLoader ml = ResourceLoader.getInstance();
		mAllTask.add(writeFileTask);
		ml.init(mAllTask,mHandler);
		Log.i("Unity", "==start()1111111111111111");
		ml.start();
		dialog.showProcess();
		// Marks the next DOWN_RESALL as the end of asset extraction rather than of downloads.
		apkUnzipable = true;
	}
	
	/**
	 * 现在具体的资源检查,对比MD5校验值
	 */
	public void resUpdate(){
		// Works out what to fetch: a store redirect, resource patches and a new APK. If nothing is
		// needed, it starts the game at once.
		int nTaskIndex = 0;
		boolean bNeedUpdate = false;
		Log.d("Unity","---resUpdate-:"+thirdUpdatedApk);
		if (ReadLocalVer())
		{
			if(config.IsConfigValid())
			{
				// 强制更新包判断
				if (getCurrentVersion() < config.svrapkver) {// 需要更新新包
					// A newer APK whose URL is a store page (not ending in .apk) gets a
					// confirm-and-redirect message, and no resource download is queued.
					String temp = getAppUrl();
					if (temp != null && temp.contains("play.google.com") && !temp.endsWith(".apk")) {
						mHandler.sendEmptyMessage(AutoUpdateState.DOWNLOAD_GOOGLE_APK);
						return;
					}
					if (temp != null && (temp.contains("tstore") || temp.contains("nstore")) && !temp.endsWith(".apk")) {
						mHandler.sendEmptyMessage(AutoUpdateState.DOWNLOAD_MARKET_APK);
						return;
					}
					if (temp != null && temp.contains("tsto.re") && !temp.endsWith(".apk")) {
						mHandler.sendEmptyMessage(AutoUpdateState.DOWNLOAD_TSTORE_MARKET_APK);
						return;
					}
				}
				// Must run after config is loaded, since it compares against svrapkver and md5apk.
				DeleteTempApkFile();
				// 如果有新的资源 
				int targetResVer = AppStateSaved.isWithBaseRes() ? config.baseResVersionUpdated : config.svrresver;
				String resUrl;
				// A full archive replaces everything with one download and unzip pair; otherwise
				// one pair is queued per missing version. Example: curresver 3, allresver 2,
				// svrresver 6 queues patches 4.zip, 5.zip and 6.zip.
				if (config.curresver < targetResVer) {
					resUrl = getResUrl(config.curresver);
					if (!resUrl.endsWith("all.zip")
							&& !resUrl.endsWith("baseall.zip")) {
						bNeedUpdate = true;
						int resVersionSub = getResVersionSub();
						for (int nAdd = 0; nAdd<resVersionSub; nAdd++) {
							resUrl = getResUrl(config.curresver + nAdd);
							createDownLoadTask(nTaskIndex, resUrl);
							nTaskIndex ++;
						}
					} else {
						createDownLoadTask(nTaskIndex, resUrl);
						bNeedUpdate = true;
					}
				}
				// The APK is queued for in-app download only for a direct .apk URL or one
				// containing "cdn"; other URLs queue nothing for the APK.
				if (getCurrentVersion() < config.svrapkver) {
					Log.d("AutoUpdate","AutoUpdate:222 " + getAppUrl());
					String temp = getAppUrl();
					if (temp != null && (temp.endsWith(".apk") || temp.contains("cdn"))) {
						Task downloadAppTask = new DownloadTask(
								++ nTaskIndex,
								getAppUrl());
						downloadAppTask.tipText = activity.getResources().getString(
								ResourceUtil.getStringId(activity, "ddl_updating_main"));
						allTask.add(downloadAppTask);
						bNeedUpdate = true;
					}
				} else {
					Log.d("Unity","---getCurrentVersion(): "+getCurrentVersion()+"config.svrapkver:"+config.svrapkver+ "--"+thirdUpdatedApk);
				}
			}
			else
			{
				// 异常提示。
				DDLMessageBox(activity.getResources().getString(
						ResourceUtil.getStringId(activity, "ddl_boot_configuration_errors")));
				return;
			}
		}else{
			// 异常提示。
			DDLMessageBox(activity.getResources().getString(
					ResourceUtil.getStringId(activity, "ddl_local_res_error")));
			return;
		}
		//需要更新
		if(bNeedUpdate)
		{
			// Shows the loading dialog and hands the queue and mHandler to the shared loader.
			showWaitDialog("");
			ResourceLoader ml = ResourceLoader.getInstance();
			ml.init(allTask,mHandler);
		}else{
			// Nothing to download, so the game starts immediately.
			StartMainGame();
		}
	}
	
	// Adds a pair of tasks: a download with the given id, and an unzip with id+1 that waits on it
	// through needTaskId. The unzip extracts the getSavePath file into <root><dirbase>.
	void createDownLoadTask(int index, String url) {
		Task downloadResAllTask = new DownloadTask(index, url);
		downloadResAllTask.tipText = activity.getResources().getString(
				ResourceUtil.getStringId(activity, "ddl_updating_res"));
		allTask.add(downloadResAllTask); 

		// 解包
		File file = new File(getSavePath(url));
		Task uzipResAllTask = new UnZipTask(index + 1, file,
				getSDPath() + config.dirbase);
		uzipResAllTask.needTaskId = downloadResAllTask.taskId;
		uzipResAllTask.tipText = activity.getResources().getString(
				ResourceUtil.getStringId(activity, "ddl_extract"));
		allTask.add(uzipResAllTask);
	}
	
	// Replaces the queue with the extension package's download and unzip, turns off loader
	// confirmation, starts it and lets the user cancel from the dialog.
	private void createExtpackageDownloadTask() {
		allTask.clear();
		showWaitDialog("");
		createDownLoadTask(0, config.extResUrl);
		ResourceLoader ml = ResourceLoader.getInstance();
		ml.init(allTask, mHandler);
		ml.setNeedConfirm(false);
		Log.i("Unity", "==start()22222222222222222222");
		ml.start();
		addCancelExtPackageListener();
		dialog.showProcess();
	}
	
	// Deletes leftover *.zip, *.zip_ and *.zip_config files from config/, then writes the marker
	// that stops this running again.
	private boolean cleanBadFiles () {
		DeleteFile.deleteFileWithSign(getSDPath()
			+ config.dirbase + "config/" + "*.zip");
		DeleteFile.deleteFileWithSign(getSDPath()
			+ config.dirbase + "config/" + "*.zip_");
		DeleteFile.deleteFileWithSign(getSDPath()
			+ config.dirbase + "config/" + "*.zip_config");
		return save_isClean();
	}
	
	// True while clean.txt is absent, meaning cleanup has not yet run on this storage root.
	public boolean isClean(){
		
		boolean bRet = true;
		try {
			File f = new File(getSDPath() + config.dirbase
					+ "config/"
					+ "clean.txt");
		    if(f.exists()){
				bRet = false;
			}
		} catch (Exception e) {
			
		}
		return bRet;
	}
	
	private boolean save_isClean() {
		boolean bRet = false;
		try {
			File localFile = getRealFileName(getSDPath() + config.dirbase,
					"config/clean.txt");
			
			FileOutputStream fout = new FileOutputStream(localFile);
			if (fout != null) {
				fout.write("true".getBytes());
				fout.close();
			}
			bRet = true;
		} catch (IOException ex) {
			bRet = false;
		}
		return bRet;
	}
	
	// Number of versions still missing; for example, server 6 and local 3 give 3.
	private int getResVersionSub() {
		int sub = 1;
		if (AppStateSaved.isWithBaseRes()) {
			sub = config.baseResVersionUpdated - config.curresver;
		} else {
			sub = config.svrresver - config.curresver;
		}
		return sub;
	}
	
	private boolean apkUnzipable;
	private String getResUrl(int nAdd) {
		if (AppStateSaved.isWithBaseRes()) {
			return getBaseResUrl(nAdd);
		} else {
			return getAllResUrl(nAdd);
		}
	}
	
	// While the local version is below allresver the full archive URL is used; otherwise patch
	// nAdd+1. Example: nAdd 4 gives GetResUrl()+"5.zip".
	private String getAllResUrl(int nAdd) {
		String allResUrl;
		if (config.curresver < config.allresver) {
			allResUrl = AppConfig.getInstance().getPropertie("allresurl");
		} else {
			allResUrl = config.GetResUrl()+ Integer.toString(nAdd + 1) + ".zip";
		}
		return allResUrl;
	}
	
	// Same rule for the base package: the full archive below baseResVersionAll, otherwise
	// "base<nAdd+1>.zip".
	private String getBaseResUrl(int nAdd) {
		String baseResUrl;
		if (config.curresver < config.baseResVersionAll) {
			baseResUrl = AppConfig.getInstance().getPropertie("baseallresurl");
		} else {
			baseResUrl = config.baseResUrl + "base" + Integer.toString(nAdd + 1) + ".zip";
		}
		return baseResUrl;
	}
	
	private String getAppUrl() {
		return config.apkurl;
	}
	
	// Entry point. Unmounted external storage is fatal. Below 200 MB of free system RAM (not
	// storage) only shows a warning toast before Begin.
	public void Check() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DDLMessageBox(activity.getResources().getString(
					ResourceUtil.getStringId(activity, "ddl_no_sdcard")));
		} else {
			// 可用内存不足200M时提示
			if (getAvailableMemorySize() < 200L) {
				Toast.makeText(activity, activity.getResources().getString(
						ResourceUtil.getStringId(activity, "ddl_money_short")), Toast.LENGTH_SHORT).show();
			}
			Begin();
		}
	}
	
	// Maintenance flag 1 shows the server's maintenance text and exits on confirm.
	public void chackCopyRes() {
		if (config.nIsServerMaintain == 1) { // 急信(服务器停机)
			DDLMessageBox(config.strServerMaintain);
		} else{
			Start();
		}
	}
	
	// Records the APK path before installing so a later run can clean it up.
	static void installAPK() {
		File file = new File(config.ApkTempFile);
		if (file.exists()){
			SaveTempApkFile(config.ApkTempFile);
			InstallAPK(file);
		}
	}
	
	// Closes the loading dialog and resets AppStateSaved. The game starts only when isopen is 1;
	// otherwise the server's message is shown and confirming it exits.
	private void StartMainGame(){
		if(dialog != null ){
			dialog.myDialogCancel();
			dialog.colseDialog();
		}
		AppStateSaved.reset();
		
		if (config.nIsServerOpen == 1) {
			activity.StartGame();
		} else {
			DDLMessageBox(config.strServerOpen);
		}
	}
	
	// Joins all lines without separators; returns null on any error.
	public String readAssetTxt(Context context,String fileName)  
    {  
          
        try{  
            InputStream is = context.getResources().getAssets().open(fileName);  
              
            BufferedReader reader=new BufferedReader(new InputStreamReader(is));   
            LineNumberReader lnr=new LineNumberReader(reader);   
            String linestr=lnr.readLine();  
            String result="";   
            while(linestr!=null){  
                result += linestr;
                linestr=lnr.readLine();  
            }   
              
            lnr.close();   
            reader.close();   
          
            return result;  
        }catch(Exception e){   
            e.printStackTrace();   
            return null;  
        }  
    }  
	
	
	// The first line of the isFirst.txt asset names a marker file under config/. Returns true when
	// that marker is absent at the storage root; an IO error such as a missing asset gives false.
	public boolean isFirst(){
		boolean bRet=false;
		try{
			BufferedReader reader= new BufferedReader(new InputStreamReader(activity.getAssets().open("isFirst.txt")));
			String filepath = "config" + File.separator + reader.readLine();
			File f = new File(getSDPath() + config.dirbase + filepath);
			if(!f.exists())
				bRet = true;
			
		}catch(IOException e){
			e.printStackTrace();
		}
		return bRet;
	}
	
	// Creates the marker named by isFirst.txt so later runs skip asset extraction.
	static boolean save_isFirst(){
		boolean bRet = false;
		try{
			BufferedReader reader= new BufferedReader(new InputStreamReader(activity.getAssets().open("isFirst.txt")));
			String filepath = "config" + File.separator + reader.readLine();
			File localFile = getRealFileName(getSDPath() + config.dirbase,
					filepath);
			FileOutputStream fout = new FileOutputStream(localFile);
			if (fout != null) {
				fout.write("true".getBytes());
				fout.close();
			}
			bRet = true;
		}catch(IOException e){
			
		}
		return bRet;
	}
	
	/**
	 * assets中是否包含全量资源包
	 */
	public boolean isAllExists(Context context ){
		// Looks in the asset directory XMLConfig.DIR2 for all.zip or baseall.zip; false when the
		// listing is empty or fails.
		boolean bRet=false;
		AssetManager am = context.getAssets();
		try{
			String[] file_list = am.list(XMLConfig.DIR2);
			if(file_list == null||file_list.length == 0)
				return false;
			for(int i=0;i< file_list.length;i++)
			{
				if("all.zip".equals(file_list[i]) || "baseall.zip".equals(file_list[i])){
				    bRet =  true;
				    break;
				}
			}
		}catch(IOException e){
			
		}
		return bRet;
	}	
	
	// 获取当前版本号
	private int getCurrentVersion() {
		// Installed versionCode, or 0 when the package lookup fails.
		int version = 0;
		PackageInfo info;
		try {
			info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	// Opens apkurl with ACTION_VIEW from Unity's current activity.
	private void otherMarketAPKDownload() {
		String apkurl = config.apkurl;
		Context activity = UnityPlayer.currentActivity;
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkurl));
		activity.startActivity(intent);
	}
	
	// If the package named below is installed, its launch intent is reused with apkurl as data;
	// otherwise a plain ACTION_VIEW intent opens the URL. A null URL only logs.
	private void tStoreMarketAPKDownload() {
		String apkurl = config.apkurl;
		Context activity = UnityPlayer.currentActivity;
		if(apkurl!=null){
			 PackageManager pm = activity.getPackageManager();
			 List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
			 Intent intent = new Intent(); 
			 boolean packageExist = false;
			 for (int i = 0; i < packageInfos.size(); i++) {
				 PackageInfo mPackageInfo = packageInfos.get(i);
				if (mPackageInfo.applicationInfo.packageName.equals("com.skt.skaf.A000Z00040")) {
					packageExist = true;
					break;
				}
			}
			if (packageExist) {
				intent = pm.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(apkurl));
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkurl));
			}
			activity.startActivity(intent);
		}else{
			Log.d("Unity","=====Tstore apk download url is null");
		}
	}
	private void googleAPKDownload() {
		Context activity = UnityPlayer.currentActivity;
		final String appPackageName = activity.getPackageName();
		try {
		  activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
		  activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.apkurl)));
		}
	}
	
	// Both buttons end the process: confirm after launching the store page that matches
	// updateType, cancel directly.
	public void confirmUpdateAPKFromGP(final int updateType) {
		final AlertDialog alertDialog = new AlertDialog(activity);
		alertDialog.initDialog();
		alertDialog.setMessage(
				activity.getResources().getString(
						ResourceUtil.getStringId(activity, "ddl_new_gp_apk_update")));
		Button btYes = alertDialog.getButtonYes();
		btYes.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ddl_confirm")));
		btYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.myDialogCancel();
				switch(updateType) {
					case AutoUpdateState.DOWNLOAD_GOOGLE_APK:
						googleAPKDownload();
						break;
					case AutoUpdateState.DOWNLOAD_MARKET_APK:
						otherMarketAPKDownload();
						break;
					case AutoUpdateState.DOWNLOAD_TSTORE_MARKET_APK:
						tStoreMarketAPKDownload();
						break;
				}
				System.exit(0); // 直接退出
			}
		});
		Button btNo = alertDialog.getButtonNo();
		btNo.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ddl_cancel")));
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.myDialogCancel();
				System.exit(0); // 直接退出
			}
		});
		alertDialog.myDialogShow();
	}
	
	public boolean isBasePackage() {
		return AppStateSaved.isWithBaseRes();
	}
	
	public static void setThirdUpdatedApk(boolean value){
		thirdUpdatedApk = value;
	}
	// Raw server property, or null before InitVariable has parsed anything.
	public String getProperties(String key){
		if(pro!=null){
			return (String)pro.get(key);
		}
		return null;
	}
	public String getLoginUrl() {
		return config.loginUrl;
	}
	
	public String getBillUrl(){
		return config.billUrl;
	}
	
	/**
	 * 选择服务器成功
	 * @param ip
	 */
	public void selectServerSuccess(String ip, String name) {
		// Stores the chosen line's IP and continues the flow with SELECTSERVER_OK.
		config.serverip = ip;
		mHandler.sendEmptyMessage(AutoUpdateState.SELECTSERVER_OK);
	}
	
	// Closes the previous dialog so only one loading dialog exists.
	public static void showWaitDialog(String msg) {
		if (dialog != null) {//预防多次showwaitdialog
			dialog.colseDialog();
		}
			dialog = new WelcomeLoadingView(activity);
			dialog.initDialog();
			dialog.myDialogShow();
	}
	
	// Cancelling the loading dialog during the extension download asks for confirmation instead of
	// stopping at once.
	private void addCancelExtPackageListener() {
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelExtPackageMessageBox();
			}
		});
	}
	
	// Confirm shows a cancelling message, removes the cancel listener so it cannot fire again and
	// stops the loader; ALLTASK_STOPED then closes the dialog.
	private void cancelExtPackageMessageBox() {
		final AlertDialog alertDialog = new AlertDialog(activity);
		alertDialog.initDialog();
		alertDialog.setMessage(activity.getString(
				ResourceUtil.getStringId(activity, "ddl_cancel_extpackage_tip")));
		if (alertDialog != null && !alertDialog.isShowing()) {
			Button btYes = alertDialog.getButtonYes();
			btYes.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ddl_confirm")));
			btYes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.showLoading(activity.getString(
							ResourceUtil.getStringId(activity, "ddl_canceling_extpackage")));
					alertDialog.colseDialog();
					dialog.setOnCancelListener(null);
					ResourceLoader.getInstance().stop();
				}
			});
			Button btNo = alertDialog.getButtonNo();
			btNo.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "ddl_cancel")));
			btNo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.colseDialog();
				}
			});
			alertDialog.myDialogShow();
		}
	}
	
	public void showDownloadExtraPackage() {
		// Posts instead of calling directly, so the task setup and dialog run on the handler's
		// thread.
		mHandler.sendEmptyMessage(AutoUpdateState.BEGIN_EXTPACKAGE);
	}
	
	// Free blocks times block size in bytes, computed in long; 0 for a null or missing path.
	// Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
	public static long getAvailableMemorySize(File path){ 
		long availableSize = 0;
		if (path != null && path.exists()) { 
			StatFs statFs = new StatFs(path.getPath());
			long blockSize = statFs.getBlockSize(); 
			long availableBlocks = statFs.getAvailableBlocks(); 
			
			availableSize = availableBlocks * blockSize; 
		}
		return availableSize;
	}
	 
	// System available RAM in MB; for example, 314,572,800 bytes gives 300.
	private long getAvailableMemorySize() { 
	    ActivityManager activityManager=(ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE); 
	    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo(); 
	    activityManager.getMemoryInfo(memoryInfo); 
	    return memoryInfo.availMem / (1024 * 1024); 
	}  
	
	public static long getCurrentAvailableMemorySize() { 
		// Measures free space at the saved resource root.
		String savePath = PreferencesUtil.get("resPath");
		Log.i("Unity", "==savePath:" + savePath);
		File path = new File(savePath); 
		return getAvailableMemorySize(path);
	}  
	
	// Reads Content-Length without downloading the body; "identity" keeps it equal to the real
	// byte count. Returns "-1" on any exception.
	public String getExtraPackageSize() {
		String packageSize = "-1";
		try {
			URL url = new URL(config.extResUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestProperty("Accept-Encoding", "identity");
			int packageByte = conn.getContentLength();
			packageSize = Strings.getUnitFileSize(packageByte);
		} catch (Exception e) {
			packageSize = "-1";
			Log.d("AutoUpdate","AutoUpdate:getExtraPackageSize -1");
		}
		return packageSize;
	}
	
	public void onExtPackageDownloaded() {
		// Tells the Unity object MainLogic that the extension package is in place.
		UnityPlayer.UnitySendMessage("MainLogic", "OnPackageDownloaded", "");
	}
		
	// Bound to the looper of the thread that constructs AutoUpdate; worker-thread and loader
	// messages run the UI steps there.
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AutoUpdateState.INIT_OK:
				chackCopyRes();
				break;
			case AutoUpdateState.INIT_FAIL:
				// 服务器连接失败
				DDLMessageBox(activity
					.getResources()
					.getString(ResourceUtil.getStringId(activity, "ddl_server_connection_failed")));
				break;
			case AutoUpdateState.DOWN_UPDATE:
				resUpdate();
				break;
			case AutoUpdateState.DOWN_RESALL:
				// 资源任务全部完成
				if (apkUnzipable) {
					int version = getResAllVersion();
					if (version != -1) {
						config.curresver = version;
						SaveLocalVer();
					}
					save_isFirst();
					apkUnzipable = false;
					Start();
				} else {
					// After downloads, the local version must now equal the target; any difference
					// is a fatal version error.
					boolean toUpdateRes = config.curresver != (AppStateSaved.isWithBaseRes() ?
							config.baseResVersionUpdated : config.svrresver);
					if (toUpdateRes) {
						DDLMessageBox(activity.getString(
								ResourceUtil.getStringId(activity, "ddl_version_exception_tip")));
					} else {
						if (extpackageDownloading) {
							extpackageDownloading = false;
							AppStateSaved.deleteAppStateFile();
							onExtPackageDownloaded();
							if (dialog != null) {
								dialog.colseDialog();
							}
						} else {
							if (needInstallApk) {
								installAPK();
							} else {
								StartMainGame();
							}
						}
					}
				}
			break;
			case AutoUpdateState.NETWORK_FAIL:
				// 网络信号弱
				DDLMessageBox(activity
					.getResources()
					.getString(ResourceUtil.getStringId(activity, "ddl_wifi_weak"))
					+ "！！！！");
				break;
			case AutoUpdateState.SELECTSERVER_OK:
				chackCopyRes();
				break;
			// Repeats the fetch with the test URL that InitVariable left in config.verurl.
			case AutoUpdateState.TESTSERVERCONNECTION:
				InitVariableInThread();
				break;
			case AutoUpdateState.ALLTASK_STOPED:
				// 扩展包下载结束
				if (extpackageDownloading) {
					extpackageDownloading = false;
				}
				if (dialog != null) {
					dialog.colseDialog();
				}
				break;
			case AutoUpdateState.EXTPACKAGE_CANCEL_LISTENER:
				addCancelExtPackageListener();
				break;
			case AutoUpdateState.BEGIN_EXTPACKAGE:
				extpackageDownloading = true;
				createExtpackageDownloadTask();
				break;
			case AutoUpdateState.DOWNLOAD_GOOGLE_APK:
				confirmUpdateAPKFromGP(AutoUpdateState.DOWNLOAD_GOOGLE_APK);
				break;
			case AutoUpdateState.DOWNLOAD_MARKET_APK:
				confirmUpdateAPKFromGP(AutoUpdateState.DOWNLOAD_MARKET_APK);
				break;
			case AutoUpdateState.DOWNLOAD_TSTORE_MARKET_APK:
				confirmUpdateAPKFromGP(AutoUpdateState.DOWNLOAD_TSTORE_MARKET_APK);
				break;
			}
		}
	};
	
	// Milliseconds: 100 s to connect, 300 s to read.
	static final int OVARTIME_CONNECT = 100000;
	static final int OVARTIME_READ = 300000;
	
	// Reads the first line of config/version.txt and returns it as the resource version, or -1
	// when the file is missing, blank or unreadable.
	public static int getResAllVersion() {// 通过判断version.txt是否存在，读取里面的版本号
		int nAllResVersion = -1;
		String strAllResVersion = "";
		DataInputStream mydis = null;
		FileInputStream myfis = null;
		String fileName = getSDPath() + config.dirbase + "config/version.txt";
		File allResVersionFile = new File(fileName);
		if (allResVersionFile.exists()) {
			try {
				myfis = new FileInputStream(allResVersionFile);
				mydis = new DataInputStream(myfis);
				strAllResVersion = mydis.readLine();
				if (strAllResVersion == null || strAllResVersion.trim().equals("")) {
					nAllResVersion = -1;
				} else {
					nAllResVersion = Integer.valueOf(strAllResVersion);
				}
			} catch (IOException ex) {
			} finally {
				try {
					if (mydis != null)
						mydis.close();
					if (myfis != null)
						myfis.close();
				} catch (IOException e) {
				}
			}
			// Deleted after reading, so a later call returns -1 unless a new extraction rewrites
			// the file.
			allResVersionFile.delete();
		}
		return nAllResVersion;
	}
}
