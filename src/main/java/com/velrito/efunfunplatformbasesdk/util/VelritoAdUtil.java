/*
 * Keeps one process-wide instance that sends an ad request once per hour, at most three times,
 * until the server answers with code 1000 or the attempts run out. Either outcome cancels the
 * timer and stores isSend in the "velrito" preferences, after which sendAdRequest schedules
 * nothing, on later launches too.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoAdAction;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class VelritoAdUtil implements Observer {
	
	/**
	 * Attempts made so far; static, so shared by every scheduled AdTask, and reset to 0 when the
	 * task stops.
	 */
	private static int count=0;
	private final String tag="VelritoAdUtil";
	private String VELRITO="velrito";
	private static VelritoAdUtil velritoAdUtil;
	private Timer timer;
	private boolean isSend;
	private VelritoAdAction action;
	private Context context;
	private static final int maxTimes=3;
	
	public static VelritoAdUtil getInstance(){
		if(velritoAdUtil==null){
			velritoAdUtil = new VelritoAdUtil();
		}
		return velritoAdUtil;
	}
	
	private VelritoAdUtil(){
		timer = new Timer(true);
	}
	private boolean isSendSuccess(Context context){
		SharedPreferences sp = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		return sp.getBoolean("isSend", false);
	}
	
	private void stopAdTask(Context context){
		if(isSend && timer!=null){
			timer.cancel();
			count = 0;
			SharedPreferences sp = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isSend", true);
			editor.commit();
			timer=null;
		}
	}
	
	public void sendAdRequest(Context context){
		String machineCode = VelritoSDKUtil.getMachineCode(context);
		action = new VelritoAdAction(context);
		action.addObserver(this);
		this.context = context;
		if(!isSendSuccess(context)){//如果尚未发送成功，每60分钟发送一次，最大次数为3次
			// A null timer means stopAdTask already ran in this process; a cancelled Timer can't
			// accept new tasks.
			if(timer==null){
				return;
			}
			timer.schedule(new AdTask(context, machineCode), 0, 1000*60*60);
		}
	}
	
	class AdTask extends TimerTask{

		private Context context;
		private String machineId;

		public AdTask(Context context, String machineId) {
			this.context = context;
			this.machineId = machineId;
		}

		@Override
		public void run() {
			// Runs at 0, 1 and 2 hours, raising count to 3; the run at 3 hours finds the limit
			// reached and stops the timer.
			if(count<maxTimes){
				count++;
				action.sendAdAction(machineId);
			}else{
				isSend=true;
				stopAdTask(context);
			}
		}
		
	}

	@Override
	public void update(Observable observable, Object data) {
		Form f = (Form) data;
		if (f.getRequestType() == VelritoConfig.VELRITO_AD_TYPE) {
			// The response's code field must parse as an integer.
			int code = Integer.valueOf(f.getData().get("code").toString());
			if(code==1000){
				isSend=true;
				stopAdTask(context);
			}
		}
	}

}
