package com.alterio.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alterio.autoupdate.ResourceUtil;
import com.telriza.nstracker.android.Utils;

/**
 * Tells the player when the connection is lost while the game runs.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the lost case shows anything; a regained connection is ignored. The text is looked
		// up by resource name.
		if (!Utils.isNetworkAvailable(context)) {
			Toast.makeText(context, ResourceUtil.getStringId(context, "ddl_network_error"), Toast.LENGTH_SHORT).show();
		}
	}
}
