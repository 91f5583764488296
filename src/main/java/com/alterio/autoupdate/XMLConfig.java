/*
 * Holds the relative paths of the update files under the config directory and, per instance, the
 * values an update check works with: server and local versions, download URLs, MD5 lists, and
 * server maintenance and section data. Most fields are public and filled in from outside. The
 * class itself only bumps the local resource version, picks an MD5 by index and checks that the
 * required fields are set. GetMd5ResByIndex reads a different array depending on
 * AppStateSaved.isWithBaseRes().
 */
package com.alterio.autoupdate;

import java.io.File;

public class XMLConfig {
	/**
	 * 渠道号
	 */
	public static String DIR1 = "xuanqu";
	/**
	 * 游戏包
	 */
	public static String DIR2 = "lwts";
	
	public static final String RES_DIR = "res";
	public static final String CONFIG_DIR = "config";
	public static final String VERSIONFILENAME = CONFIG_DIR + "/version8.txt";
	public static final String CLEAN_NAME_ZIP_CONFIG = CONFIG_DIR + "/*.zip_config";
	public static final String CLEAN_NAME_ZIP = CONFIG_DIR + "/*.zip";
	public static final String CLEAN_NAME_ZIP_ = CONFIG_DIR + "/*.zip_";
	public static final String LOCALSERVERSINI = CONFIG_DIR + "/Servers.ini";
	
	public static final String ISFIRST = CONFIG_DIR + "/isFirst11.txt";
	public static final String ISFIRST_BASE = CONFIG_DIR + "/isBaseFirst11.txt";
	public static String isFirst;
	
	public static final String ISCLEAN = CONFIG_DIR + "/clean.txt";
	
	public static final String ALL_ZIP = "all.zip";
	public static final String EXT_RES_ALL_ZIP = "extall.zip";
	public static final String VERSION_OF_RES_PKG = CONFIG_DIR + "/version.txt";
	
	public static final String BASEALL_ZIP = "baseall.zip";
	
	/**
	 * Built once when the class loads, so a later change to DIR2 is not seen here; with the
	 * default DIR2 it is "lwts" + File.separator + "all.zip", e.g. "lwts/all.zip" where the
	 * separator is "/".
	 */
	public static final String ASSETSALLRES =  DIR2 + File.separator + ALL_ZIP;
	public static final String ASSETSALLRES_BASE =  DIR2 + File.separator + BASEALL_ZIP;
	
	public String ApkTempFile;
	public String verurl = "";
	public String apkurl = "";
	public String resurl = "";//资源包
	
	/**
	 * 全部资源包的下载url
	 */
	public String allresurl = "";
	
	public int svrapkver = 0;
	public int svrresver = 0;
	
	
	/**
	 * Built each time an instance is created, from the DIR1 and DIR2 values at that moment; with
	 * the defaults and a "/" separator it is "/xuanqu/lwts/", which is why IsConfigValid finds it
	 * non-empty unless it is reassigned.
	 */
	public String dirbase = File.separator + DIR1 + File.separator + DIR2 + File.separator;
	public int nIsServerMaintain = 0;
	public String strServerMaintain = "";
	public int nIsServerOpen = 1;
	public String strServerOpen = "";
	public int allresver = 0;
	public int iver;
	public String feedbackUrl = "";
	public String serverip = "";
	public String md5Apk = "";
	public String md5AllRes = "";
	public String notice = "";
	public String tips = "";
	public String versionCode = "";
	public int curresver = 0;//本地res版本
	public int nDownloadSpeed = 0;
	public String curdownloadurl = "";
	public int section = 0;
	public String[] sectionName;
	public String[] sectionIp;
	public String testverurl = "";
	public String UploadIp = "";
	public String UploadPort = "";
	public String DownloadIp = "";
	public String DownloadPort = "";
	public String apkUrlBase = "";//基础包的url
	public String md5ApkBase = "";

	/**
	 * 扩展资源包的下载url
	 */
	public String extResUrl = "";
	/**
	 * 内置资源包的下载url
	 */
	public String baseResUrl = "";
	
	/**
	 * 扩展资源包的md5值
	 */
	public String md5ExtResAll = "";
	/**
	 *  内置资源包的md5值
	 */
	public String md5BaseResAll = "";
	
	/**
	 * 登陆地址
	 */
	public String loginUrl = "";
	public String billUrl = "";
	
	/**
	 *  当前已下载的资源包的版本
	 */
	public int baseResVersionUpdated;
	
	/**
	 * 内置资源包的版本
	 */
	public int baseResVersionAll;
	
	/**
	 * 内置资源包已更新版本的md5值
	 */
	public String[] md5BaseResUpdated;
	
	/**
	 * 当前所有res资源的md5值
	 */
	public String[] md5Res;
	
	
	public int picsize = 0;
	public String picurl;
	/**
	 * Starts as an empty array rather than null, so its length can be read before anything is
	 * assigned.
	 */
	public String[] md5Pic = new String[0];

	
	
	public int baseIVersion;
	
	public String resdownurl = "";
	
	public void AddCurVer()
	{
		curresver ++;
	}
	
	
	
	/**
	 * Indexes are 1-based: 0 and anything past the bound give null, and a valid index reads that
	 * slot directly, so the array needs length bound + 1. With base resources the bound is
	 * baseResVersionUpdated and the array is md5BaseResUpdated; otherwise they are svrresver and
	 * md5Res. For example, svrresver 3 allows idx 1 to 3 and needs md5Res.length of at least 4.
	 */
	public String GetMd5ResByIndex(int idx) {
		// 如果是内置资源包
		if (AppStateSaved.isWithBaseRes()) {
			
			if (idx >= 1 && idx <= baseResVersionUpdated) {
				return md5BaseResUpdated[idx];
			} else {
				return null;
			}
			
		}
		
		if( idx >= 1 && idx <= svrresver)
		{
			return md5Res[idx];
		}
		return null;
	}
	
	public String GetResUrl()
	{
		return resurl;
	}
    
	/**
	 * Requires non-empty apkurl, dirbase and resurl and an svrapkver of at least 1, while
	 * svrresver and curresver may be 0; a fresh instance fails only because both URLs are empty
	 * and svrapkver is 0.
	 */
	public boolean IsConfigValid()
	{
		if( apkurl.length() > 0 && dirbase.length() > 0 &&
				resurl.length() > 0 && svrapkver > 0 && svrresver >= 0 && curresver >= 0)
			return true;
		return false;
	}
}
