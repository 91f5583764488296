package com.alterio.autoupdate;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsResToSdCardTask extends Task{

	private long zipFileSize = 0;                         //整个压缩包的文件大小
	private long zipSize = 0;                       //每次回调的zip内部零散文件累加
	private long unzipSize;                            //每次回调的解压文件大小的累加
	private long fileSize;                            //zip包的文件大小
	private long unSize = 0;                          //zip包内部文件解压后的总大小
	private long count = 0;						      //zip包内部文件总个数
	private ZipInputStream zipInputStream;
	private boolean isOver = false;
	private WelcomeLoadingView dialog;
	/**
	 * Polls every 100 ms until isOver is set, so the counting pass in caculate shows progress
	 * while it runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if(null != dialog){
				dialog.setPressText("\uc555\ucd95\ub41c \ud30c\uc77c \uc77d\ub294 \uc911:\ud30c\uc77c \uc77d\uae30 \uc644\ub8cc" + count + "\uac1c \ud30c\uc77c");
				if(fileSize > 0 && zipSize > 0){
					// zipFileSize is the asset length minus 5 MiB, so this percentage nears 100
					// before the whole file is read. For example, 105 MiB gives a 100 MiB divisor.
					int process = (int)(100 * ((double)zipSize / zipFileSize));
					
					setCurrentProcess(process);
					ResourceLoader.downTaskCount = 0;
					 mHandler.sendEmptyMessage(AutoUpdateState.PROPORTIONSIZE);
	
				}
			}

			if (!isOver) {
				handler.sendEmptyMessageDelayed(0,100);
			} else {
				if(null != dialog){
					dialog.setPressText("\ud604\uc7ac \uc555\ucd95 \uc911\u2026\u2026");
				}
			}
		}
	};
	
	public AssetsResToSdCardTask(int taskId, WelcomeLoadingView dialog) {
		super(taskId);
		this.taskType = TASK_TYPE_UNZIP;
		this.dialog = dialog;
	}
	
	static void SafeMkdirs(File f) {
		if ((!f.exists()))
			f.mkdirs();
	}
	
	/**
	 * 计算出zip解压包总大小
	 * 
	 * @param context
	 *            上下文对象
	 * @param assertFile
	 *            assets文件夹中的文件名
	 * @return 解压后的总大小
	 */
	private long caculate(Context context, String assertFile) {
		Log.i("Unity", "==caculate==");
		// The first message starts the polling loop before the blocking scan begins.
		handler.sendEmptyMessage(1); // 开始轮询刷新进度
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(assertFile);
			zipInputStream = new ZipInputStream(inputStream);
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			while (null != zipEntry) {
				zipSize = zipSize + zipEntry.getCompressedSize();
				unSize = unSize + zipEntry.getSize();
				count++;
				zipEntry = zipInputStream.getNextEntry();
			}
			zipInputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Unity", "==caculate.e==" + e.toString());
		}
		// The summed compressed size is capped at zipFileSize so the polled percentage stays at or
		// below 100.
		if (zipSize >= zipFileSize) {
			zipSize = zipFileSize;
		}
		Log.i("Unity", "==caculate=zipSize=" + zipSize + "||unsize:"+ unSize+"||fileCount:"+zipFileSize);
		isOver = true;
		Log.i("Unity", "==over文件个数："+zipFileSize);
		
		return unSize;
	}

	@Override
	public void completedCallBack() {
		super.completedCallBack();
	}
	
	@Override
	public void doing(){
		copyAssetsResToSdCard();
	}
	
	public void copyAssetsResToSdCard(){
		boolean isBaseAllZip = false;
		// dirbase must split into at least three parts, with index 1 being the data directory and
		// index 2 the asset folder. For "/a/b/", [1]="a" and [2]="b".
		AutoUpdate._iMkDirs = AutoUpdate.config.dirbase.split("/");
		AutoUpdate.DATA_PATH = AutoUpdate.getSDPath() + "/" + AutoUpdate._iMkDirs[1] + "/";
		AutoUpdate.MKDIR = AutoUpdate._iMkDirs[2];
		
		String assetName = AutoUpdate.MKDIR + File.separator;
		// The base package is preferred when present, and the same choice is recorded below as the
		// BASE or LARGE package type.
		if (isBaseAllExists(AutoUpdate.activity)) {
			assetName += "baseall.zip";
			isBaseAllZip = true;
		} else {
			assetName += "all.zip"; 
		}
		String outputDirectory = AutoUpdate.DATA_PATH + XMLConfig.DIR2 + File.separator;

		AutoUpdate.Version_Path = AutoUpdate.getSDPath()
				+ AutoUpdate.config.dirbase + "config" + File.separator;
		AutoUpdate.fromVersionDir = "version8.txt";
		
		mHandler.sendEmptyMessage(AutoUpdateState.INITRESTOSDCARD);
		
		try {
			boolean unzipped = unZip(AutoUpdate.activity, assetName,outputDirectory);
			
			if(unzipped){
				Log.i("Unity", "==解压完成==");
				// reset comes before the puts so the saved state starts from the file on disk, not
				// from stale memory.
				AppStateSaved.reset();
				
				AutoUpdate.save_isFirst();
				
				int allVer = AutoUpdate.getResAllVersion();

				if(isBaseAllZip){
					AppStateSaved.put(AppStateSaved.KEY_RES_PACKAGE_TYPE, AppStateSaved.RES_TYPE_BASE);
				}else{
					AppStateSaved.put(AppStateSaved.KEY_RES_PACKAGE_TYPE, AppStateSaved.RES_TYPE_LARGE);
				}
				
				if(allVer != -1){
					AutoUpdate.config.curresver = allVer;
					AutoUpdate.SaveLocalVer();
				}	
				
				/*
				 * 保存当前的资源包类型
				 */
				AppStateSaved.refresh();
				
				unzipSize = fileSize;
				Log.i("Unity", "==update1111");
				update();
				completedCallBack();	
			}else{
				errorCallBack(AutoUpdateState.UNZIPFAIL);
			}
		} catch (FileNotFoundException e) {
			Log.e("AssetsResToSdCardTask", "---++" + e.toString());
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(
					AutoUpdate.activity, "ddl_zip_notfound_failed"));
			errorCallBack(AutoUpdateState.UNZIPFAIL);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("AssetsResToSdCardTask", "---++IOException"+e.toString());
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(
					AutoUpdate.activity, "ddl_extract_failed"));
			errorCallBack(AutoUpdateState.UNZIPFAIL);
		}catch (Exception e) {
			Log.e("AssetsResToSdCardTask", "AssetsResToSdCardTask:"+e.getMessage());	
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(
					AutoUpdate.activity, "ddl_extract_failed"));
			errorCallBack(AutoUpdateState.UNZIPFAIL);
		}
	}
	
	/**
	 * 判断assets目录下是否有基础资源包
	 * @param context
	 * @return
	 */
	public boolean isBaseAllExists(Context context){
		// The file counts as present if the open succeeds; only an IOException makes it absent.
		boolean isBaseAllZip = true;
		try {
			context.getAssets().open(XMLConfig.ASSETSALLRES_BASE).close();
		} catch (IOException e) {
			isBaseAllZip = false;
		}
		return isBaseAllZip;
	}

	@Override
	public void retry() {
		super.retry();
		// Progress and the counting pass's totals are cleared before start so the retry's
		// percentage and size check begin from zero.
		this.fileSize = 0;
		this.unzipSize = 0;
		this.zipSize = 0;
		this.unSize = 0;
		this.count = 0;
		this.setCurrentProcess(0);
		start();
	}
	
	@Override
	public void start() {
		super.start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				doing();
			}
		}).start();
	}
	
	public boolean unZip(Context context, String assetName, String outputDirectory)throws IOException {
		File f = new File(outputDirectory);
		long position = 0;

		if ((!f.exists())) {
			f.mkdirs();
		}
		AssetManager assetManager = context.getAssets();// 获得assets资源管理器
		
		AssetFileDescriptor descriptor = assetManager.openFd(assetName);
		fileSize = descriptor.getLength();
		// 5 MiB is 5,242,880 bytes. If the asset is smaller than that, the result is negative.
		zipFileSize = fileSize - (1 << 20) * 5L;
		Log.i("Unity", "==压缩包大小："+descriptor.getLength() + "||/assets/"+assetName);
		
		boolean isStorageEnough = PreferencesUtil.getBoolean("isStorageEnough");
		long unzipBytes = PreferencesUtil.getLong("unzipSize");
		Log.i("Unity", "==unzipSize："+unzipBytes);
		
		// The full scan only runs when the last check passed. After a failed check the stored size
		// is reused and the scan is skipped.
		if (isStorageEnough) {
			unzipBytes = caculate(context, assetName);
			PreferencesUtil.saveLong("unzipSize", unzipBytes);
		}
		// 50 MiB of headroom is added on top of the uncompressed size.
		long needMemorySize = unzipBytes + 50*(1 << 20); // 先默认需要大于50M的内存空间
		
		Log.i("Unity", "==计算压缩包大小：needMemorySize"+needMemorySize + "||AvailableMemorySize:"+AutoUpdate.getCurrentAvailableMemorySize());
		
		if (needMemorySize > AutoUpdate.getCurrentAvailableMemorySize()) {
			Log.i("Unity", "==手机空间不够==");
			PreferencesUtil.saveBoolean("isStorageEnough", false);
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(
					AutoUpdate.activity, "ddl_extract_sd_failed"), needMemorySize / (1 << 20));
			errorCallBack(AutoUpdateState.UNZIPFAIL);
			return false;
		}
		
		PreferencesUtil.saveBoolean("isStorageEnough", true);
		Log.i("Unity", "==手机空间足够=="+assetName);
		InputStream inputStream = assetManager.open(assetName);
		if (inputStream == null) {
			Log.i("Unity", "==inputStream is null==");
		}
		// 开始解压
		zipInputStream = new ZipInputStream(inputStream);
		ZipEntry zipEntry = zipInputStream.getNextEntry();
		byte[] buffer = new byte[1024 * 100];
		int count = 0;
		// 解压操作
		
		boolean hasVersionFile = false;
		
		while (zipEntry != null) {
			// Entry names are used as-is, so parent directories must come earlier in the archive
			// than the files inside them.
			File file = new File(outputDirectory + File.separator + zipEntry.getName());
			
			if("config/version.txt".equals(zipEntry.getName())){
				hasVersionFile = true;
			}
			
			if (!zipEntry.isDirectory()) {
				file.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				while ((count = zipInputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, count);
				}
				position = position + zipEntry.getCompressedSize();
				unzipSize = position;
				// Capped so the percentage in update never goes above 100.
				if (unzipSize >= fileSize) {
					unzipSize = fileSize;
				}
				
				update();
				fileOutputStream.close();
			} else {
				SafeMkdirs(file);
			}
			zipEntry = zipInputStream.getNextEntry();
		}
		zipInputStream.close();
		inputStream.close();
		
		// Without config/version.txt an error is reported and false is returned, so the caller
		// skips its success steps.
		if(!hasVersionFile){
			errorText = AutoUpdate.activity.getResources().getString(
					ResourceUtil.getStringId(AutoUpdate.activity,
							"ddl_allzip_no_versiontxt_failed"));
			errorCallBack(AutoUpdateState.UNZIPFAIL);
		}
		return hasVersionFile;
	}

	@Override
	public void update() {
			// No progress is sent until the counting pass has finished.
			if (isOver) {
				if (fileSize > 0) {
					setCurrentProcess((int) (100 * ((double)unzipSize / fileSize)));
					mHandler.sendEmptyMessage(AutoUpdateState.PROPORTIONSIZE);
				}
			}
	
	}

	}
