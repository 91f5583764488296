package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;

/**
 * Receives the result of the check started by velritoAdAndVersion.
 */
public interface VelritoCheckVersionListener {
	/**
	 * versionInfo is null when the check failed or the server gave no version.
	 */
	void onCheckVersionResult(VelritoVersionInfo versionInfo);
}
