/*
 * Path-based file helpers that join a directory and a file name with the platform separator. They
 * check existence, read a whole file decoded as UTF-8, overwrite a file with a string, and report
 * the external storage path and mount state; VelritoUserServiceHelp uses them to keep per-user
 * server info.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class FileUtil {

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 判断是否存在文件
	 * 
	 * @param path
	 *            文件路径
	 * @param fileName
	 *            文件名称
	 * @return 结果
	 */
	public static boolean isFileExist(String path, String fileName) {
		File file = new File(path + File.separator + fileName);
		return file.exists();
	}

	/**
	 * 判断手机上是否有sd卡
	 * 
	 * @return
	 */
	public static boolean isSdCardAvailable() {
		String sdStatus = Environment.getExternalStorageState();

		return sdStatus.equals(Environment.MEDIA_MOUNTED) ? true : false;
	}

	/**
	 * 读取文件内容,获取一个文件路径下的文件
	 * 
	 * @param path
	 * @param fileName
	 * @return String类型的数据
	 * @throws IOException
	 */
	public static String readFile(String path, String fileName) throws IOException {
		// The buffer is sized by available() and filled by one read call, then decoded as UTF-8; a
		// missing file throws FileNotFoundException.
		FileInputStream inputStream = new FileInputStream(new File(path + File.separator + fileName));
		byte[] buffer = new byte[inputStream.available()];
		inputStream.read(buffer);
		String text = EncodingUtils.getString(buffer, "UTF-8");
		inputStream.close();
		return text;
	}

	/**
	 * 把内容保存在文档
	 * 
	 * @param dirPath
	 * @param fileName
	 * @param content
	 */
	public static void writeFile(String dirPath, String fileName, String content) throws IOException {
		// Missing directories and the file are created first. FileOutputStream without append then
		// truncates, so the file ends up holding only content, encoded with the platform default
		// charset.
		File dirfile = new File(dirPath);
		if (dirfile == null || !dirfile.exists()) {
			dirfile.mkdirs();
		}
		File file = new File(dirPath + File.separator + fileName);
		if (file == null || !file.exists()) {
			file.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes());
		} finally {
			out.close();
		}
	}

}
