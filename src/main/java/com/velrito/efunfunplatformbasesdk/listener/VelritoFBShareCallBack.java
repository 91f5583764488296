package com.velrito.efunfunplatformbasesdk.listener;

/**
 * Reports only whether the share succeeded; no error detail is passed.
 */
public interface VelritoFBShareCallBack {
	void onResult(boolean success);
}
