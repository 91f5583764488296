package com.alterio.share;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.alterio.common.inface.SDKManager;

public class AlterioShareWeiBoInterface {
	public void sharePhoto(String url, String neirong, String temp,String changjing)
	{
		// Only shares whose temp is "2" and whose url is not empty go further; a null temp throws
		// before any message is sent.
		Log.e("Unity", "url-------------------->" + url);
		Log.e("Unity", "neirong-------------------->" + neirong);
		Log.e("Unity", "temp-------------------->" + temp);
		Log.e("Unity", "changjing-------------------->" + changjing);
		
		if(url == null || url.equals("") || !temp.equals("2"))
		{
			return;
		}
		
		Message msg = new Message();
		// Code 201 carries just the scene value in DDL_CHANGJING to the SDK handler; url and
		// neirong are logged but not passed on.
		msg.what = 201;
		Bundle bundle = new Bundle();
		bundle.putString("DDL_CHANGJING", changjing);
		msg.setData(bundle);
		SDKManager.sendMessage(msg);
	}
}
