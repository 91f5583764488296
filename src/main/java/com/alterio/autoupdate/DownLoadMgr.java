/*
 * Holds one Downloader built from the handler, config, task, URL and save path, and forwards
 * start, stop, delete and total-bytes calls to it; the size computation is static and needs no
 * instance.
 */
package com.alterio.autoupdate;

import android.os.Handler;

public class DownLoadMgr {
	private Downloader downloader;

	public DownLoadMgr(Handler mHandler, XMLConfig config, DownloadTask task, String strUrl, String strSaveFile) {
		downloader = new Downloader(mHandler, config, task, strUrl, strSaveFile);
	}
	
	public static void computeTotalSize(String strUrl, Handler mHandler, DownloadTask task)
	{
		Downloader.computeTotalSize(strUrl, mHandler, task);
	}
	
	public long getTotalBytes()
	{
		return downloader.getTotalBytes();
	}
	
	public boolean toDelete() {
		if (downloader != null)
			return downloader.toDelete();
		else
			return false;
	}
	
	public void toStart() {
		if (downloader != null)
			downloader.toStart();
	}

	public void toStop() {
		if (downloader != null) {
			downloader.toStop();
			// Dropping the downloader makes any later toStart do nothing and toDelete return
			// false.
			downloader = null;
		}
	}
}
