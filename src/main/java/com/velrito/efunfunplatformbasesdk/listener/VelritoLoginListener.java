package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

/**
 * Receives the logged-in user together with the server found for them.
 */
public interface VelritoLoginListener {
	/**
	 * serverInfo is null when no server could be found for the user.
	 */
	void onLoginResult(VelritoUser user, VelritoServerInfo serverInfo);
}
