/*
 * Deletes local files in three ways: one file, a whole directory tree, or every file in one
 * directory whose name matches a pattern with '*' wildcards. deleteFileWithSign splits the path
 * into a directory, a base name and an extension. It classifies where the stars sit and hands that
 * class to DelFileFilter to list the matching names. It then removes each match through
 * deleteFile, while deleteDir recurses on itself and deleteFile.
 */
package com.alterio.autoupdate;

import android.util.Log;

import java.io.File;

public class DeleteFile {
	public DeleteFile() {
	}

	public static boolean deleteDir(String dirName) {
		String tempName = dirName.endsWith(File.separator) ? dirName
				: dirName + File.separator;
		File track = new File(tempName);
		if (track.isDirectory() && track.exists()) {
			File files[] = track.listFiles();
			int i = 0;
			do {
				// The first child that fails to delete stops the loop, and the result then rests
				// on track.delete(), which is true only if the directory itself went away.
				if (i >= files.length)
					break;
				if (files[i].isFile()) {
					if (!deleteFile(files[i].getAbsolutePath()))
						break;
				} else if (files[i].isDirectory()) {
					if (!deleteDir(files[i].getAbsolutePath()))
						break;
				} else {
					// An entry that is neither a file nor a directory gives false and leaves the
					// directory in place.
					return false;
				}
				i++;
			} while (true);
			if (track.delete())
				return true;
		}
		return false;
	}

	public static boolean deleteFile(String fileName) {
		File track = new File(fileName);
		if (track.isFile() && track.exists()) {
			Log.d("Unity111",
					"------file.getAbsolutePath()==" + track.getAbsolutePath());
			Log.d("Unity111",
					"------fileName==" + fileName);
			track.delete();
			return true;
		} else {
			return false;
		}
	}

	public static boolean deleteFileWithSign(String text) {
		boolean flag = false;
		if (text != null && !"".equals(text)) {
			int nameStart = text.lastIndexOf("/") + 1;
			int dotIndex = text.lastIndexOf(".");
			// A file name without an extension has nothing to match against.
			if (dotIndex < nameStart)
				return false;
			String fileName = text.substring(nameStart, dotIndex);
			String fileType = text.substring(text.lastIndexOf("."),
					text.length());
			String path = text.substring(0, nameStart);
			File f = new File(path);
			if (!f.exists() || !f.isDirectory())
				return false;
			int firstStar = fileName.indexOf("*");
			int lastStar = fileName.lastIndexOf("*");
			int nameLength = fileName.length();
			int starCount = 0;
			for (int pos = 0; pos < nameLength; pos++)
				if ('*' == fileName.charAt(pos))
					starCount++;

			// delType: 1 = leading *, 2 = trailing *, 3 = inner *,
			// 4..7 = several * (leading and trailing / leading only / trailing only / neither)
			int delType = 0;
			switch (starCount) {
			case 0:
				return deleteFile(text);

			case 1:
				// With one star, index 0 gives 1, the last index gives 2 and anything else gives
				// 3; for "ab*c" firstStar is 2 and nameLength - 1 is 3, so delType is 3.
				delType = firstStar != 0 ? nameLength - 1 != firstStar ? 3 : 2 : 1;
				break;

			default:
				if (firstStar == 0 && nameLength - 1 == lastStar) {
					delType = 4;
					break;
				}
				if (firstStar == 0 && nameLength - 1 != lastStar) {
					delType = 5;
					break;
				}
				// By here firstStar is never 0, so this only asks whether the last star sits
				// before the end of the name.
				if (firstStar == 0 || nameLength - 1 != lastStar) {
					delType = 7;
					break;
				}
				delType = 6;
				break;
			}
			String fileList[] = f.list(new DelFileFilter(fileName, fileType,
					delType));
			String sonPath;
			// A match that is not a regular file returns false at once, the first failed delete
			// stops the loop, and an empty list leaves flag false.
			for (int index = 0; index < fileList.length; index++) {
				sonPath = path + fileList[index];
				File sonFile = new File(sonPath);
				if (!sonFile.exists() || !sonFile.isFile())
					return false;
				flag = deleteFile(sonFile.getAbsolutePath());
				if (!flag)
					break;
			}
		}
		return flag;
	}
}
