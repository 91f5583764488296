/*
 * Process-wide configuration singleton holding a Properties set supplied by callers and four
 * method-name lists read from string-array resources. checkInvoke combines the lists to decide
 * whether a method name may be called. The lists are loaded lazily through AutoUpdate.activity, so
 * that activity must be set before the first list getter or checkInvoke call.
 */
package com.alterio.common.config;

import com.alterio.autoupdate.AutoUpdate;
import com.alterio.lovedance.commonlibrary.R;
import com.alterio.util.CommonUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * 应用程序配置文件
 */
public class AppConfig {
	private static AppConfig configInstance;

	public static AppConfig getInstance() {
		if (configInstance == null) {
			configInstance = new AppConfig();
		}
		return configInstance;
	}

	/**
	 * 检查是否可以调用该函数
	 * @param methodName 要调用的函数
	 * @return
	 */
	public boolean checkInvoke(final String methodName) {
		// A name counts as blocked when it is in either blacklist; a whitelist can then lift the
		// block.
		boolean isBlack = getMainBlacklist().contains(methodName) || getCommonBlacklist().contains(methodName);
		// The main whitelist takes precedence, and the common whitelist is consulted only when the
		// main one is empty (as judged by CommonUtils). Example: "pay" in mainBlacklist, empty
		// main whitelist and common whitelist ["pay"] gives true; with main whitelist ["login"] it
		// gives false.
		if (!isBlack ||
				CommonUtils.isNotEmpty(getMainWhitelist()) && getMainWhitelist().contains(methodName) ||
				CommonUtils.isEmpty(getMainWhitelist()) &&  CommonUtils.isNotEmpty(getCommonWhitelist()) && getCommonWhitelist().contains(methodName)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * =========================================================================
	 * application info
	 * =========================================================================
	 */

	private List<String> commonBlacklist;
	/**
	 * 公共黑名单-所有应用都不可以调用的函数
	 * */
	public List<String> getCommonBlacklist() {
		if (commonBlacklist == null) {
			// The resource is read once and cached; Arrays.asList yields a fixed-size list backed
			// by the array, so callers cannot add or remove entries.
			commonBlacklist = Arrays.asList(AutoUpdate.activity.getResources().getStringArray(R.array.commonBlacklist));
		}
		return commonBlacklist;
	}

	private List<String> commonWhitelist;
	/**
	 * 公共白名单
	 * */
	public List<String> getCommonWhitelist() {
		if (commonWhitelist == null) {
			commonWhitelist = Arrays.asList(AutoUpdate.activity.getResources().getStringArray(R.array.commonWhitelist));
		}
		return commonWhitelist;
	}

	private List<String> mainBlacklist;
	/**
	 * 黑名单-该渠道不可以调用的函数
	 * */
	public List<String> getMainBlacklist() {
		if (mainBlacklist == null) {
			mainBlacklist = Arrays.asList(AutoUpdate.activity.getResources().getStringArray(R.array.mainBlacklist));
		}
		return mainBlacklist;
	}

	private List<String> mainWhitelist;
	/**
	 * 白名单-该渠道可以调用的函数
	 * */
	public List<String> getMainWhitelist() {
		if (mainWhitelist == null) {
			mainWhitelist = Arrays.asList(AutoUpdate.activity.getResources().getStringArray(R.array.mainWhitelist));
		}
		return mainWhitelist;
	}
	
	/**
	 * Stays null until setProperties is called, and until then getPropertie returns null for every
	 * key.
	 */
	private Properties pro;

	private AppConfig() {
	}

	/**
	 * 获取属性
	 * 
	 * @param key
	 * @return
	 */
	public String getPropertie(String key) {
		if (pro != null && pro.containsKey(key)) {
			// Values are cast to String, so a non-String value placed in the Properties would
			// throw ClassCastException here.
			return (String) pro.get(key);
		}
		return null;
	}

	/**
	 * 设置属性
	 * 
	 * @param pro
	 */
	public void setProperties(Properties pro) {
		// Replaces the whole set and keeps the reference, so later changes to the same Properties
		// object are seen by getPropertie.
		this.pro = pro;
	}
}
