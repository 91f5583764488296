package com.valvivik.kr.dukr;

import com.alterio.common.activity.BaseActivity;
import com.alterio.common.inface.SDKInterface;
import com.alterio.sdk.SDKInterfaceImpl;

/**
 * The launcher: the game shell with the platform SDK; once the network check passes, the update
 * check starts.
 */
public class MainActivity extends BaseActivity {

	@Override
	public Class<? extends SDKInterface> getSDKInterface() {
		return SDKInterfaceImpl.class;
	}

	@Override
	public void platformBreakAfterNetCheck() {
		// The 1001 message starts the update check; it carries no arguments.
		mHandler.sendEmptyMessage(1001);
	}
}
