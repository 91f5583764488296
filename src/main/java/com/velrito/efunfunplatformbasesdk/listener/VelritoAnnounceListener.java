package com.velrito.efunfunplatformbasesdk.listener;

import android.app.Activity;

/**
 * Receives the announce activity as it closes, with its close code.
 */
public interface VelritoAnnounceListener {
	void announceActivityClose(Activity activity, int code);
}
