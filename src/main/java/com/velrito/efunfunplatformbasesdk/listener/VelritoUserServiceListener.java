package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

/**
 * message describes the result; check result before reading serverInfo.
 */
public interface VelritoUserServiceListener {
	/**
	 * result is the server status, or -1 on failure with a null serverInfo.
	 */
	void onUserServiceResult(int result, String message, VelritoServerInfo serverInfo);
}
