/*
 * Downloads one URL to the path from AutoUpdate.getSavePath and reports progress through the
 * task's handler. start runs doing on a new thread. doing either builds and starts a DownLoadMgr
 * or, with no network, sets an error text and reports NETWORK_FAIL; an exception reports
 * DOWNLOAD_FAIL instead. The byte counters are set from outside and accessed under the task's own
 * lock, and update turns them into a percentage, a size string and a speed.
 */
package com.alterio.autoupdate;

import android.util.Log;

import com.alterio.util.Strings;

public class DownloadTask extends Task
{
	private volatile long fileBytes;
	private DownLoadMgr dm;
	private volatile long totalBytes;
	private volatile long downBytes;
	private volatile long lastDownBytes;
	private String url;
	
	public DownloadTask(int taskId, String url)
	{
		super(taskId);
		fileBytes = 0;
		totalBytes = 0;
		downBytes = 0;
		lastDownBytes = 0;
		this.taskType = TASK_TYPE_DOWNLOAD;
		this.url = url;
	}
	
	public void completedCallBack()
    {
		super.completedCallBack();
        // After the parent's completion handling, the ResourceLoader singleton is told this task
        // stopped.
        ResourceLoader.getInstance().stopedCallBack(this);
    }
	
	public void computeTotalSize()
	{
		DownLoadMgr.computeTotalSize(url, mHandler, this);
	}
	
	public void doing()
	{
		try
		{
			if(ResourceLoader.isNetworkAvailable(AutoUpdate.activity))
			{
				dm = new DownLoadMgr(mHandler, AutoUpdate.config, this, url, AutoUpdate.getSavePath(url));
				dm.toStart();
			}else
			{			
				errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_wifi_weak")) + "！！！！";
				errorCallBack(AutoUpdateState.NETWORK_FAIL);
			}
		}
		catch(Exception e)
		{
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_down_error"));
			errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
		}
	}
	
	public long getDownBytes()
    {
        synchronized(this)
        {
            return downBytes;
        }
    }
	
	public long getFileBytes()
    {
        synchronized(this)
        {
            return fileBytes;
        }
    }
	

	
	public long getTotalBytes()
    {
        synchronized(this)
        {
            return totalBytes;
        }
    }	

	public void retry()
    {
		super.retry();
        // A manager exists only once doing has passed the network check, so without one the whole
        // setup runs again on the calling thread.
        if(dm != null)
            dm.toStart();
        else
            doing();
    }
	
    public void setDownBytes(long bytes)
    {
        synchronized(this)
        {
            downBytes = bytes;
        }
    }
    

    public void setFileBytes(long bytes)
    {
        synchronized(this)
        {
            fileBytes = bytes;
        }
    }
	
    public void setTotalBytes(long bytes)
    {
        synchronized(this)
        {
            totalBytes = bytes;
        }
    }

    public void start()
    {
		super.start();
		Log.d("Unity", "====Event KSXZ");
        (new Thread(new Runnable() {
            public void run()
            {
                doing();
            }
        })).start();
    }
	
	public void stop()
    {
        // A finished task stops at once; otherwise the manager is stopped on a background thread,
        // and the parent stop runs only if a manager was created.
        if(completed)
        {
            super.stop();
        } else
        {
            (new Thread(new Runnable() {

                public void run()
                {
                	if(dm != null)
                	{
                		dm.toStop();
                		DownloadTask.super.stop();
                	}
                }

            })).start();
        }
    }
	
	public void update()
	{
		synchronized(this)
		{
			// Skipping a zero total avoids dividing by zero. With fileBytes 200, downBytes 300 and
			// totalBytes 1000 the progress is 50, and speed is the bytes gained since the previous
			// update call.
			if(totalBytes > 0)
			{
				ResourceLoader.speed = downBytes - lastDownBytes;
				lastDownBytes = downBytes;
				setCurrentProcess((int)(((double)(downBytes + fileBytes) / totalBytes) * 100));
				setDownAndAllBytes(Strings.getUnitFileSize(fileBytes + downBytes) + "/" + Strings.getUnitFileSize(totalBytes));
				mHandler.sendEmptyMessage(AutoUpdateState.PROPORTIONSIZE);
				mHandler.sendEmptyMessage(AutoUpdateState.DOWN_TEXT_UPDATE_PROCESS);			
			}			
		}
	}
}
