package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

/**
 * Receives the result of a bind started through the platform.
 */
public interface VelritoBindListener {
	/**
	 * user is null when no bind was done.
	 */
	void onBindResult(VelritoUser user);
}
