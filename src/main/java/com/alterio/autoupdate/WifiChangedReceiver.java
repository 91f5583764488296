/*
 * Tracks whether the Wi-Fi network is connected in the static isHasWifi. After the first
 * broadcast, a connect that follows a loss starts retryTask on a new thread. A loss after a
 * connect starts wifiLossWatch, which stops the download and reports WIFIBROKEN to it if Wi-Fi
 * stays down for about 30 seconds.
 */
package com.alterio.autoupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

public class WifiChangedReceiver extends BroadcastReceiver {
	public static boolean isHasWifi = false;
	/**
	 * Static, so the last known state is shared across receiver instances, while isFirst is kept
	 * per instance.
	 */
	private static boolean lastWifiIsTrue = false;
	private boolean isFirst = true;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The Wi-Fi on/off state is only logged; decisions come from the network-state branch.
		if ("android.net.wifi.WIFI_STATE_CHANGED"
				.equals(intent.getAction())) {
			int wifiState = intent.getIntExtra(
					WifiManager.EXTRA_WIFI_STATE, 0);
			Log.d("wjr", "wifiState" + wifiState);

		}

		if (WifiManager.NETWORK_STATE_CHANGED_ACTION
				.equals(intent.getAction())) {
			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
	            NetworkInfo.State state = networkInfo.getState();
	           
	            isHasWifi = state == NetworkInfo.State.CONNECTED;
				Log.d("wjr", "WifiChangedReceiver->isHasWifi---"
						+ isHasWifi);
				if (isHasWifi) {
					// Retries only on a transition from lost to connected with a task present, and
					// never on this receiver's first broadcast.
					if (Downloader.task != null && !isFirst && !lastWifiIsTrue) {
						new Thread(retryTask).start();
						
					} 
					lastWifiIsTrue = true;
					Downloader.isPermit3G = false;
					isFirst = false;
				} else {
					// Only the first loss after a connect starts a watcher; repeated disconnect
					// broadcasts do nothing.
					if(lastWifiIsTrue) {
						lastWifiIsTrue = false;	
						new Thread(wifiLossWatch).start();
					}	
					isFirst = false;
				}				
			}
		}
	}
	
	//网络状态判断线程，如果断网达到30秒就向游戏返回断网信息。
	private Runnable wifiLossWatch = new Runnable() {
		@Override
		public void run() {
			try{
				int i = 0;
				// i counts seconds in 5 s sleeps, so the loop waits at most six times, about 30 s,
				// and exits early once isHasWifi turns true.
				while (!isHasWifi) {
					if(i >= 30) {
						break;
					}
					i += 5;
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(!isHasWifi) {
					Log.d("Unity", "==WIFIBROKEN_ResourceLoader()" + Downloader.downState);
					Downloader.downState = AutoUpdateState.STATE_STOPPED;
					// Any exception here, including one from a null Downloader.task, is caught and
					// dropped.
					Downloader.task.errorCallBack(AutoUpdateState.WIFIBROKEN);
				}
			}catch(Exception e) {
				
			}
		}
	};
	
	private Runnable retryTask = new Runnable() {
		@Override
		public void run() {
			AlertDialog d = ResourceLoader.getDialog();
			// Retries only while the ResourceLoader dialog exists and is not showing.
			if((d != null) && (d.isShowing() == false)) {
				Downloader.task.retry();
			}
			
		}
	};
	
}
