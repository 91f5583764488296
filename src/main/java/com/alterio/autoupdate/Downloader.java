/*
 * Downloads one update file over HTTP into a local file, resuming from the bytes already on disk.
 * It then checks the file's MD5 against the values in an XMLConfig and reports success or failure
 * through a DownloadTask and a Handler. The constructor reads the remote content length, and the
 * caller then calls toStart. The first toStart runs init0 for storage and length checks and
 * registers a network receiver; loading then streams the body while a Timer polls Wi-Fi strength.
 * The static downState is shared by every instance and drives the read loop, the timer and toStop.
 * When on-disk plus received bytes equal the total, processWhenOk picks the expected hash by file
 * name and extension.
 */
package com.alterio.autoupdate;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.alterio.util.Strings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载资源核心类
 */
public class Downloader
{
	/**
	 * Static, so one value governs every Downloader at once; loading's read loop continues only
	 * while it equals STATE_LOADING, which is how toStop and the watchdog timer halt a transfer
	 * from another thread.
	 */
	public static int downState = 0;
	/**
	 * Static and replaced by each constructor, so every instance method reports progress and
	 * errors to whichever task was passed last.
	 */
	public static DownloadTask task; 
	public static int _CURDOWNLOAD = -1; // 当前下载的是哪个文件
	public static boolean isPermit3G = false;

	/**
	 * Set from the response content length in the constructor; getContentLength gives -1 when the
	 * length is unknown, which init0 rejects because it is not above zero.
	 */
	private volatile long totalBytes = 0; // 需要下载文件的总大小
	/**
	 * Bytes already in the save file when toStart ran; loading sends it as the start of the Range
	 * header so the server resumes from there.
	 */
	private volatile long fileBytes = 0; // 已下载的大小
	/**
	 * Bytes received in the current session; completion is detected when fileBytes plus downBytes
	 * equals totalBytes.
	 */
	private volatile long downBytes = 0; // 每次下载开始为0
	private Handler mHandler;
	private String url; // 下载文件的Url
	private File fileSave; // 本次下载的文件
	/**
	 * Counts computeTotalSize threads whose size probe succeeded; the confirm message is sent when
	 * it reaches ResourceLoader.downTaskCount.
	 */
	private static int downTaskId = 0;
	private XMLConfig mXmlConfig;
	
	// 网络监听广播对象
	private static WifiChangedReceiver wcr;
	/**
	 * Watchdog created for each toStart session; it is cancelled when the read loop ends or on
	 * error, so it cannot stop a transfer that has already finished.
	 */
	private Timer timer;
	/**
	 * Creates the save file if absent and opens a connection only to read the content length, so
	 * construction performs a network request; on IOException the total stays 0 and init0 later
	 * reports a network failure.
	 */
	public Downloader(Handler handler, XMLConfig mxml ,
			DownloadTask _task, String _url, String _path)
	{
		task = _task;
		mHandler = handler;
		mXmlConfig = mxml;
		url = _url;
		fileSave = new File(_path);

		try
		{
			if (!fileSave.exists())
			{
				fileSave.createNewFile();
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
			totalBytes = connection.getContentLength();

		} catch (IOException e)
		{
			e.printStackTrace();
		}

		// Marks the download as never started so the next toStart runs init0.
		downState = AutoUpdateState.STATE_NONE;
	}
	
	// 检测ZIP包是否是有效的cdn包（检测是否存在config/version.txt）
	private boolean checkVersionFile(File file)
	{
		// Scans the zip's entry names and returns true on the first exact match. A file that
		// cannot be opened as a zip, or that lacks the entry, falls through: the task's error text
		// is set and DOWNLOAD_FAIL fires before false is returned, so callers only need to return.
		try
		{
			ZipFile zipFile = new ZipFile (file);
			Enumeration en =  zipFile.entries();
			while(en.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry)en.nextElement();
				if("config/version.txt".equals(entry.getName()))
				{
					return true;
				}
			}
			
		}catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		task.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_allzip_no_versiontxt_failed"));
		task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
		return false;
	}
	
	// 计算下载资源的总大小
	public static void computeTotalSize(final String _url,final Handler _handler, final DownloadTask _t)
	{
		// Runs on its own thread. It reads the remote length and the size of any partial file at
		// the same save path, and stores both on the given task. When the count of successful
		// probes reaches the expected task count, it sends DOWN_CONFIRM_PROCESS. An exception
		// reports DOWNLOAD_FAIL on that task without advancing the count.
		new Thread(new Runnable(){

			@Override
			public void run()
			{
				try
				{
					long totalSize = 0;
					HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
					
					totalSize = connection.getContentLength();
					File f = new File(AutoUpdate.getSavePath(_url));
					if (!f.exists())
					{
						f.createNewFile();
					}
					// Opened only to read the current length; a newly created empty file gives 0,
					// so that task starts from the beginning.
					RandomAccessFile raf = new RandomAccessFile(f, "rw");
					long fileSize = raf.length();
					_t.setTotalBytes(totalSize);
					_t.setFileBytes(fileSize);
					++downTaskId;
					if(downTaskId == ResourceLoader.downTaskCount)
						_handler.sendEmptyMessage(AutoUpdateState.DOWN_CONFIRM_PROCESS);
				} catch (Exception e)
				{
					_t.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_update_exception"));
					_t.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
				}
			}
			
		}).start();
	}
	
	/**
	 * One-time setup before the first transfer. On the first download of a run it compares the
	 * whole needed size against free storage; otherwise it compares only this file's total. It
	 * then rejects a non-positive total. Each failure sets the error text, calls errorCallBack and
	 * returns without changing downState here. On success it posts PROPORTIONSIZE and moves to
	 * STOPPED, which lets toStart begin loading, then registers the network listener.
	 */
	private void init0()
	{
		try
		{
			// sd卡内存不足
			if (ResourceLoader.isFirstDown)
			{
				if (ResourceLoader.needDownBytes > AutoUpdate.getCurrentAvailableMemorySize())
				{
					task.errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_sd_failed") , Strings.getUnitFileSize(ResourceLoader.needDownBytes));
					task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
					return;
				} else
					ResourceLoader.isFirstDown = false;
			}

			// sd卡内存不足
			else if (totalBytes > AutoUpdate.getCurrentAvailableMemorySize())
			{
				task.errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_sd_failed") , Strings.getUnitFileSize(totalBytes));
				task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
				return;
			}

			// Also reached after the first-download branch, so a -1 or 0 length from the
			// constructor is caught even when the aggregate space check passed.
			if (getTotalBytes() <= 0)
			{
				// 检测网络链接
				task.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_wifi_weak")) + "！！！！";
				task.errorCallBack(AutoUpdateState.NETWORK_FAIL);
				return;
			}
		} catch (Exception e1)
		{
			task.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_update_exception"));
			task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
			return;
		}
		// 通知下载开始
		SendDownLoadMsg(AutoUpdateState.PROPORTIONSIZE);
		downState = AutoUpdateState.STATE_STOPPED;
		startNetLister();
	}


	// 无线信号是否较弱
	public static boolean isWifiLevelWeak()
	{
		// Reads the RSSI in dBm of the current Wi-Fi connection; anything below -80 counts as
		// weak, e.g. -85 returns true and -70 returns false.
		WifiManager wifiManager = (WifiManager) AutoUpdate.activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int level = wifiInfo.getRssi();
		Log.d("Unity", "==level:"+level);
		if(level < -80)
		{
			Log.d("Unity", "==wifi weak");
			return true;
		}
		else
			return false;
	}


	/**
	 * Streams the response into the save file through a 100 KB direct buffer while downState stays
	 * LOADING. A 416 status means the requested range starts past the end, so nothing is written;
	 * 200 and 206 are copied. Afterwards the state becomes FINISH and the file is verified if the
	 * byte counts match the total, otherwise it becomes STOPPED.
	 */
	@SuppressWarnings("resource")
	private void loading()
	{
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		// Open-ended range from the first missing byte; e.g. with 3000 bytes on disk the request
		// is bytes=3000-.
		get.setHeader("RANGE", "bytes=" + fileBytes + "-");
		int state = 0;
		
		try
		{
			HttpResponse response = client.execute(get);
			// Append mode keeps the partial bytes already on disk; the 200 branch truncates
			// explicitly when the server restarts from zero.
			FileOutputStream outStream = new FileOutputStream(fileSave, true);
			WritableByteChannel outChannel = Channels.newChannel(outStream);
			ByteBuffer buffer = ByteBuffer.allocateDirect(100 * 1024);
			state = response.getStatusLine().getStatusCode();
			if (state == 416)
			{
				// 文件已经下载完成
			} 
			else if (state == 200 || state == 206)
			{
				if (state == 200)
				{
					// The server ignored RANGE and sent the whole file, so it is written from the start.
					outStream.getChannel().truncate(0);
					fileBytes = 0;
					task.setFileBytes(0);
				}
				InputStream inStream = new BufferedInputStream(response.getEntity().getContent());
				// 网络通道
				ReadableByteChannel inChannel = Channels.newChannel(inStream);
				// The state check lets toStop or the watchdog end the transfer between chunks.
				while (inChannel.read(buffer) != -1 && downState == AutoUpdateState.STATE_LOADING)
				{
					((Buffer) buffer).flip();
					downBytes += buffer.limit();
					task.setDownBytes(downBytes);
					outChannel.write(buffer); // 写入到本地
					// compact moves any bytes the channel write did not consume to the front of
					// the buffer for the next read.
					buffer.compact();
				}
				//下载结束停止计时，避免提示网络不稳
				timer.cancel();
				((Buffer) buffer).flip();
				// Writes out whatever the buffer still holds after the loop has ended.
				while (buffer.hasRemaining())
					outChannel.write(buffer); // 写入剩余部分
				inStream.close();
			}
			outChannel.close();
			outStream.close();
			
			// E.g. 3000 bytes on disk plus 7000 received against a total of 10000 counts as
			// finished and triggers verification.
			if (downBytes + fileBytes == totalBytes)
			{
				downState = AutoUpdateState.STATE_FINISH;
				Log.i("Unity", "==DownLoader:processWhenOk11111");	
				processWhenOk();
			} else
				downState = AutoUpdateState.STATE_STOPPED;
		} catch (IOException e)
		{
			// state is still 0 when the request failed before a status line arrived. In both
			// branches an error is reported only if the transfer was still LOADING, so a
			// deliberate stop does not surface as NONET.
			if (state == 0)
			{
				if (downState == AutoUpdateState.STATE_LOADING)
				{
					downState = AutoUpdateState.STATE_STOPPED;
					Log.d("Unity", "==boom_e:"+e.toString());
					task.errorCallBack(AutoUpdateState.NONET);
				}
			} else if (downState == AutoUpdateState.STATE_LOADING)
			{
				downState = AutoUpdateState.STATE_STOPPED;
				timer.cancel();
				task.errorCallBack(AutoUpdateState.NONET);
			}
			e.printStackTrace();
		}

	}
		
	// 是否连接网络
	public static final boolean ping()
	{
		try
		{
			// Runs the system ping binary for a single packet with a 2-second deadline to a fixed
			// public host. Exit status 0 means a reply arrived; any other status, or an exec or
			// wait failure, returns false. waitFor blocks the calling thread.
			String com = "/system/bin/ping -c 1 -w 2 " + "www.baidu.com";
			Process process = Runtime.getRuntime().exec(com);
			int status = process.waitFor();
			Log.d("Unity", "==ping--status:"+status);
			if (status == 0)
			{
				return true;
			}
		} catch (IOException e)
		{
			Log.d("Unity", "==ping--IOException:"+e.toString());
		} catch (InterruptedException e)
		{
			Log.d("Unity", "==ping--InterruptedExceptio:"+e.toString());
		}
		return false;
	}
	
	/**
	 * Posts an empty message to the handler given at construction and skips it when that handler
	 * is null; it shares the instance monitor with toStop and processWhenOk.
	 */
	public void SendDownLoadMsg(int msg_id)
	{
		synchronized (this)
		{
			if (mHandler != null)
			{
				mHandler.sendEmptyMessage(msg_id);
			}
		}
	}

	public long getDownBytes()
	{
		return downBytes;
	}

	public long getFileBytes()
	{
		return fileBytes;
	}

	/**
	 * Returns the same file object as getFileSave.
	 */
	public File getFileProcess()
	{
		return fileSave;
	}

	public File getFileSave()
	{
		return fileSave;
	}

	public long getTotalBytes()
	{
		return totalBytes;
	}

	public String getURL()
	{
		return url;
	}
	
	

	/**
	 * These predicates read the static downState, so they reflect the latest state set by any
	 * Downloader.
	 */
	public boolean isFinished()
	{
		
		return downState == AutoUpdateState.STATE_FINISH;
	}

	public boolean isLoading()
	{
		
		return downState == AutoUpdateState.STATE_LOADING;
	}

	public boolean isNone()
	{
		return downState == AutoUpdateState.STATE_NONE;
	}

	public boolean isStopped()
	{
		return downState == AutoUpdateState.STATE_STOPPED;
	}
	
	//检测手机wifi是否链接正常
	public boolean isWifiConnected(Context context)
	{
		// Asks ConnectivityManager about the Wi-Fi network; a null context or no Wi-Fi NetworkInfo
		// yields false, otherwise the result of isAvailable.
		if (context != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null)
			{
				return mWiFiNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Checks the finished file under the instance monitor. It posts CHECKDATA, hashes the file,
	 * and chooses the expected MD5 from the config by extension and base name: apk, baseall, all,
	 * extall, base followed by an index, or a plain index. A match completes the task; a mismatch
	 * deletes the file and reports DOWNLOAD_FAIL.
	 */
	public void processWhenOk()
	{
		synchronized (Downloader.this)
		{
			String filePath = fileSave.getAbsolutePath();
			// The base name lies between the last slash and the last dot, e.g. /data/res/base3.zip
			// gives base3 and extension zip.
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
			String ext = filePath.substring(filePath.lastIndexOf(".") + 1,filePath.length());
			String downFileMD5 = "";
			try
			{
				// The extall download clears the cancel listener on the shared dialog before
				// verification starts.
				if (fileName.equalsIgnoreCase("extall"))
					 AutoUpdate.dialog.setOnCancelListener(null);
				SendDownLoadMsg(AutoUpdateState.CHECKDATA);
				downFileMD5 = MD5Util.getFileMD5String(fileSave);
				
				
			} catch (IOException e)
			{
			}
			
			boolean bMd5OK = false;
			if (ext.equals("apk"))
			{
				bMd5OK = downFileMD5.equalsIgnoreCase(mXmlConfig.md5Apk);
				if (bMd5OK)
				{
					mXmlConfig.ApkTempFile = filePath;
					SendDownLoadMsg(AutoUpdateState.APK_DOWN_OVER);
					task.completedCallBack();
				}
				else
				{
					Log.i("Unity", "==\u4e0b\u8f7d\u51fa\u9519==");
					fileSave.delete();
					task.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_down_error"));
					task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
				}
			}
			// 资源包（主要是全量更新）
			else if (ext.equals("zip"))
			{
				if (fileName.equals("baseall"))
				{
					bMd5OK = downFileMD5.equalsIgnoreCase(mXmlConfig.md5BaseResAll);
								
					if (bMd5OK)
					{
						// Only a baseall file whose hash matched is also checked for
						// config/version.txt; on failure checkVersionFile has already reported the
						// error, so returning here skips both the completion and the delete
						// branches.
						if(!checkVersionFile(fileSave))
							return;
					}
				}
				else if(fileName.equals("all"))
				{
					bMd5OK = downFileMD5.equalsIgnoreCase(mXmlConfig.md5AllRes);
					// The all package is checked for the version entry whatever its hash result.
					if(!checkVersionFile(fileSave))
						return;
				}
				else if (fileName.equalsIgnoreCase("extall"))
				{
					bMd5OK = downFileMD5.equalsIgnoreCase(mXmlConfig.md5ExtResAll);
				} 
				else if (fileName.startsWith("base"))	
				{
					// E.g. base12 yields index 12; a non-numeric suffix throws
					// NumberFormatException out of this method.
					int nIndex = Integer.parseInt(fileName.substring("base".length()));
					bMd5OK = downFileMD5.equalsIgnoreCase(mXmlConfig.GetMd5ResByIndex(nIndex));
				} 
				else
				{
					int nIndex = Integer.parseInt(fileName);

					// 与服务器一致
					bMd5OK = downFileMD5.equalsIgnoreCase(mXmlConfig.GetMd5ResByIndex(nIndex));
				}
				
				if (bMd5OK)
				{
					// The target version depends on AppStateSaved.isWithBaseRes(). AddCurVer is
					// called only for names not ending in all, and only while curresver is below
					// that target.
					int ver = AppStateSaved.isWithBaseRes() ? AutoUpdate.config.baseResVersionUpdated : AutoUpdate.config.svrresver;
					//全量包不更新指针
					if(!fileName.endsWith("all") && AutoUpdate.config.curresver < ver)
					{
						AutoUpdate.config.AddCurVer();
					}
					// Any value other than -1 from getResAllVersion then overwrites curresver,
					// after the increment step.
					int divres_ver = AutoUpdate.getResAllVersion();
					if(divres_ver != -1)
						AutoUpdate.config.curresver = divres_ver;
					Log.i("Unity", "==DownLoader_bMd5OK==tasktype"+task.taskType);	
					task.completedCallBack();
				}
				else
				{
					fileSave.delete(); // 认为是中断，删除该文件等待重新下载
					// toDelete also moves a LOADING or FINISH state to STOPPED; its own delete
					// finds the file already gone.
					toDelete();
					task.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_down_error"));
					task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
					
					// After the failure is reported, an extall package also posts
					// EXTPACKAGE_CANCEL_LISTENER.
					if("extall".equals(fileName))
						SendDownLoadMsg(AutoUpdateState.EXTPACKAGE_CANCEL_LISTENER);
				}
			}
		}
	}


	public void setDownBytes(long value)
	{
		 downBytes = value;
	}
	
	public void setFileBytes(long value)
	{
		fileBytes = value;
	}

	public void setTotalBytes(long value)
	{
		totalBytes = value;
	}
	
	/**
	 * Replaces the static receiver with a new one and registers it for Wi-Fi and connectivity
	 * broadcasts. It then seeds the receiver's static Wi-Fi flag and sets isPermit3G to true only
	 * when Wi-Fi is not available.
	 */
	public void startNetLister()
	{
		// 启动网络状态监听广播
		wcr = new WifiChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		AutoUpdate.activity.registerReceiver(wcr, filter);
		WifiChangedReceiver.isHasWifi = isWifiConnected(AutoUpdate.activity);
		isPermit3G = !isWifiConnected(AutoUpdate.activity);
	}

	/**
	 * Stops the transfer, then removes the save file if it exists; returns true whether or not the
	 * deletion succeeded.
	 */
	public boolean toDelete()
	{
		toStop();
		if (fileSave != null)
		{
			if (fileSave.exists())
				fileSave.delete();
		}
		return true;
	}


	/**
	 * Starts or resumes a session on the calling thread and blocks until loading returns. It
	 * measures the bytes already on disk, resets the session count, runs init0 only while the
	 * state is NONE, and continues only if the state is then STOPPED. A partial file gets a
	 * watchdog and a transfer; a file already at or beyond the total goes straight to
	 * verification.
	 */
	public void toStart()
	{
		try
		{
			// If the file cannot be opened, the previous fileBytes value is kept.
			RandomAccessFile temp = new RandomAccessFile(fileSave, "rw");
			fileBytes = temp.length();
			temp.close();
			downBytes = 0;
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// 第一次开始下载，初始化一些数据
		if (downState == AutoUpdateState.STATE_NONE)
		{
			init0();
		}
		
		if (downState == AutoUpdateState.STATE_STOPPED)
		{
			// Pushes the resume point and a zero session count to the task before the transfer
			// begins.
			task.setDownBytes(0);
			task.setFileBytes(fileBytes);
			task.update();
			downState = AutoUpdateState.STATE_LOADING ;
			if (fileBytes < totalBytes)
			{
				if(timer != null)
					timer.cancel();
				timer = new Timer();
				// The first check runs after 5 s, then every 10 s. While loading on Wi-Fi with
				// RSSI below -80, it sets STOPPED, which ends loading's read loop, reports the
				// error and cancels itself.
				timer.schedule(
						new TimerTask()
						{
							public void run()
							{
								Log.d("Unity", "==begin download==");
								if (downState == AutoUpdateState.STATE_LOADING )
								{
									if (WifiChangedReceiver.isHasWifi && isWifiLevelWeak())
									{
										if (downState == AutoUpdateState.STATE_LOADING)
										{
											downState = AutoUpdateState.STATE_STOPPED;
											if (WifiChangedReceiver.isHasWifi)
											{
												task.errorCallBack(AutoUpdateState.NONET);
												Log.d("Unity", "==NONET_toStart()");
											} else
											{
												task.errorCallBack(AutoUpdateState.WIFIBROKEN);
												Log.d("Unity", "==WIFIBROKEN_toStart()");
											}
											timer.cancel();
										}
									}
								}
							}
						}, 5000, 10000);
				
				// Runs synchronously, so control returns here only after the transfer ends or
				// fails.
				loading();
			} else
			{
				Log.i("Unity", "==DownLoader:processWhenOk2222");	
				processWhenOk();
			}
		}
	}

	/**
	 * Only LOADING and FINISH move to STOPPED; NONE is left alone, so a later toStart still runs
	 * init0.
	 */
	public void toStop()
	{
		synchronized (this)
		{
			try
			{
				if (this.isLoading() || this.isFinished())	
					downState = AutoUpdateState.STATE_STOPPED;
			} catch (Exception e)
			{
			}
		}
	}


}
