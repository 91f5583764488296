/*
 * Stores and reads per-user VelritoUserService records in two separate places: the private
 * "velrito" shared preferences, keyed by user id plus a suffix, and a JSON file named after the
 * user id with "_ServerInfo.db" in a cache directory. Both paths serialize with toJsonString and
 * parse with VelritoUserService.getServerByString, and the readers return null when no record is
 * present. The file path uses the external cache when storage is mounted and the internal cache
 * otherwise, so a file is found only under the same storage state it was saved with.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;

import java.io.IOException;

import org.json.JSONException;

/**
 * 现用用户类
 */
public class VelritoUserServiceHelp {
	/**
	 * Preference keys are the user id followed by a suffix: id "42" uses "42hasServer" and
	 * "42serverInfo".
	 */
	private static final String VELRITO = "velrito";

	private static final String HASSERVER = "hasServer";

	private static final String SERVERINFO = "serverInfo";

	private String fileNameSuffix = "_ServerInfo.db";

	private String getFilePath(Context context) {
		String path;
		if (FileUtil.isSdCardAvailable()) {
			// 外部存储可用
			path = context.getExternalCacheDir().getAbsolutePath();
		} else {
			path = context.getCacheDir().getAbsolutePath();
			// 外部存储不可用
		}
		return path;
	}

	/**
	 * 判断配置文件是否存在
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public boolean fileIsExist(Context context, String userId) {
		String path = getFilePath(context);
		String fileName = userId + fileNameSuffix;

		return FileUtil.isFileExist(path, fileName);
	}

	/**
	 * 从SharedPreferences读取用户server对象
	 * 
	 * @param ctx
	 * @param uid
	 * @return
	 * @throws JSONException
	 * 
	 */
	public VelritoUserService getUserServer(Context ctx, String uid)
			throws JSONException {
		SharedPreferences saPreferences = ctx.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		// A missing key yields "", which counts as no record, so null is returned.
		String sidValue = saPreferences.getString(uid + SERVERINFO, "");
		if (sidValue != null && !"".equals(sidValue)) {
			return VelritoUserService.getServerByString(sidValue);
		}
		return null;
	}

	/**
	 * 从文件读取，文件内容为Json格式
	 * 
	 * @param context
	 * @param uid
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public VelritoUserService getUserServerByFile(Context context, String uid)
			throws IOException, JSONException {

		String path = getFilePath(context);
		String fileName = uid + fileNameSuffix;

		// A file that exists but is empty also gives null.
		if (FileUtil.isFileExist(path, fileName)) {
			String fileString = FileUtil.readFile(path, fileName);
			
			if (fileString != null && !"".equals(fileString)) {

				return VelritoUserService.getServerByString(fileString);
			}
		}
		return null;
	}

	/**
	 * config文件中是否存在uid记录
	 * 
	 * @param ctx
	 * @param uid
	 * @return
	 */
	public boolean hasUserServer(Context ctx, String uid) {
		SharedPreferences saPreferences = ctx.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);

		// Reads only the flag; saveUserServer sets it in the same commit as the JSON.
		return saPreferences.getBoolean(uid + HASSERVER, false);
	}

	/**
	 * server对象的保存
	 * 
	 * @param ctx
	 * @param userService
	 * @return
	 */
	public boolean saveUserServer(Context ctx, VelritoUserService userService) {
		SharedPreferences userSaPreferences = ctx.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = userSaPreferences.edit();
		editor.putBoolean(userService.getUserId() + HASSERVER, true);
		
		editor.putString(userService.getUserId() + SERVERINFO,
				userService.toJsonString());

		// Both keys go out in one commit, and its result is returned.
		return editor.commit();
	}

	/**
	 * 操作文件，保存服id
	 * 
	 * @param context
	 * @param userService
	 * @throws IOException
	 */
	public void saveUserServerByFile(Context context,
			VelritoUserService userService) throws IOException {

		String path = getFilePath(context);
		String fileName = userService.getUserId() + fileNameSuffix;
		// Replaces any earlier file for this user, since FileUtil.writeFile truncates before
		// writing.
		FileUtil.writeFile(path, fileName, userService.toJsonString());

	}
}
