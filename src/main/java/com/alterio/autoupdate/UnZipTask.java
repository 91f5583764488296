/*
 * Extracts a downloaded zip archive into a target folder on a background thread, reports
 * percentage progress, then finishes the update. start runs doing on a new thread; doing calls
 * upZipFile and turns any exception into an extract-failure error. upZipFile totals the
 * uncompressed entry sizes, checks free space, then writes each entry while update turns the
 * static byte counters into a percentage. On success the archive is deleted, the local resource
 * version is saved and completedCallBack fires.
 */
package com.alterio.autoupdate;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UnZipTask extends Task {

	private File zipFile; // zip文件
	private String folderPath; // 解压目标路径
	/**
	 * Static, so every instance shares it; upZipFile sets it to the total uncompressed bytes and
	 * update divides by it.
	 */
	public static long fileSize;
	public static long unzipSize;
	private InputStream is;
	private OutputStream os;
	private ZipFile zfile;

	public UnZipTask(int taskId, File zipFile, String folderPath) {
		super(taskId);
		this.taskType = TASK_TYPE_UNZIP;
		this.zipFile = zipFile;
		this.folderPath = folderPath;
	}

	@Override
	public void completedCallBack() {
		super.completedCallBack();
	}

	@Override
	public void doing() {
		try {
			upZipFile(zipFile, folderPath);
		} catch (Exception e) {
			e.printStackTrace();
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_failed"));
			errorCallBack(AutoUpdateState.UNZIPFAIL);
		}
	}

	@Override
	public void retry() {
		super.retry();
		// Clearing the shared counters before restarting makes a retry report progress from zero.
		UnZipTask.fileSize = 0;
		UnZipTask.unzipSize = 0;
		start();
	}

	@Override
	public void start() {
		System.out.println("UnZipTask 任务" + taskId + " 开始.....");
		super.start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				doing();
			}
		}).start();
	}

	private AtomicBoolean isRunning = new AtomicBoolean(true);
	int BUFF_SIZE = 1024 * 100;

	public int upZipFile(File zipFile, String folderPath) throws ZipException, IOException {

		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		zfile = new ZipFile(zipFile);
		Enumeration<?> zList = zfile.entries();
		ZipEntry ze = null;
		byte[] buf = new byte[BUFF_SIZE];

		// 预处理，获取所有zip大小
		int zipSize = 0;

		Log.i("Unity", "==UnZipTask==开始计算");
		while (zList.hasMoreElements()) {
			ze = (ZipEntry) zList.nextElement();
			if (ze.isDirectory()) {
				continue;
			} else {
				zipSize += (int) ze.getSize();
			}
		}
		Log.i("Unity", "==UnZipTask==计算结束" + zipSize);

		// 手机空间是否足够
		Log.i("Unity", "==手机可用空间：" + AutoUpdate.getCurrentAvailableMemorySize());
		fileSize = zipSize;
		// Requires 50 MB of headroom beyond the content: 200 MB of entries needs more than 250 MB
		// free, and the error message then shows 250.
		if (fileSize + 50 * 1024 * 1024 > AutoUpdate.getCurrentAvailableMemorySize()) {
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_sd_failed") //
					, String.valueOf(((fileSize + 50 * 1024 * 1024) / 1024 / 1024)));
			zfile.close();
			errorCallBack(AutoUpdateState.UNZIPFAIL);
			return 0;
		}

		int iUnZipSize = 0;
		int temp = 0;
		int remain = 0;
		zList = zfile.entries();
		if (zipSize > 0) {
			// 每解压约1%刷新一次进度
			temp = zipSize / 100;
			while (zList.hasMoreElements()) {
				// Checked before each entry; when false, extraction stops and returns 0 without
				// any callback.
				if (!isRunning.get())
					return 0;
				ze = (ZipEntry) zList.nextElement();
				if (ze.isDirectory()) {
					String dirstr = folderPath + ze.getName();
					dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
					File f = new File(dirstr);
					if (!isInsideFolder(desDir, f)) {
						throw new ZipException("Entry outside target folder: " + ze.getName());
					}
					if (!f.exists()) {
						f.mkdir();
					}
					continue;
				}
				// Rejects an entry whose resolved path leaves the destination, such as a name with
				// ../ parts, before any file is opened.
				if (!isInsideFolder(desDir, new File(desDir, ze.getName()))) {
					throw new ZipException("Entry outside target folder: " + ze.getName());
				}
				os = new BufferedOutputStream(new FileOutputStream(AutoUpdate.getRealFileName(folderPath, ze.getName())));
				is = new BufferedInputStream(zfile.getInputStream(ze));
				int readLen = 0;
				while ((readLen = is.read(buf, 0, BUFF_SIZE)) != -1) {
					os.write(buf, 0, readLen);
					iUnZipSize += readLen;
					// temp is 1% of the total: 1,000,000 bytes gives temp 10,000, so one full
					// 102,400-byte read passes it, unzipSize becomes 102,400 and update reports
					// 10%.
					if (iUnZipSize - remain >= temp) {
						unzipSize = iUnZipSize;
						update();
						remain = iUnZipSize;
					} else if (iUnZipSize >= zipSize) {
						unzipSize = zipSize;
						update();
						iUnZipSize = zipSize;
					}
				}
				is.close();
				os.close();
			}
		}
		zfile.close();

		// The archive is deleted and the version saved only if it still exists; a result of -1
		// from getResAllVersion leaves curresver unchanged.
		if (zipFile != null && zipFile.exists()) {
			zipFile.delete();

			int allVer = AutoUpdate.getResAllVersion();
			if (allVer != -1) {
				AutoUpdate.config.curresver = allVer;
			}
			AutoUpdate.SaveLocalVer();
		}

		completedCallBack();
		return 0;

	}

	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Canonical paths resolve .. and links, and the separator is added before the prefix test
		// so /data/appx is not taken as inside /data/app; the base folder itself counts as inside.
		return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	@Override
	public void update() {
		if (fileSize > 0) {
			// Skipped while the total is zero, which avoids a division by zero; the handler gets
			// PROPORTIONSIZE to refresh the display.
			setCurrentProcess((int) (((double) unzipSize / (double) fileSize) * 100));
			this.mHandler.sendEmptyMessage(AutoUpdateState.PROPORTIONSIZE);
		}
	}

}
