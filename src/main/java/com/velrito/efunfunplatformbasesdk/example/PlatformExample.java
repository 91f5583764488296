package com.velrito.efunfunplatformbasesdk.example;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;
import com.velrito.efunfunplatformbasesdk.listener.VelritoAnnounceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

/**
 * Makes the platform calls the game's SDKInterfaceImpl does not make, as a game would, on the
 * game's activity, and prints what the listeners receive: change server (for the logged-in user),
 * announce, the version check, and exit.
 */
public class PlatformExample {

	/**
	 * Changing server needs a user. With nobody logged in, this prints a line and returns without
	 * calling the platform.
	 */
	public static void changeServer() {
		VelritoUser user = VelritoBasePlatform.getInstance().getUser();
		if (user == null) {
			System.out.println("[example] nobody is logged in");
			return;
		}
		// The calls are made on UnityPlayer.currentActivity, as the game itself would make them.
		VelritoBasePlatform.getInstance().velritoChangeService(UnityPlayer.currentActivity, user,
				new VelritoChangeServiceListener() {
					@Override
					public void changeSuccess(VelritoServerInfo server) {
						System.out.println("[example] changeSuccess " + server.getServerid() + " " + server.getName());
					}
				});
	}

	public static void announce(String url) {
		VelritoBasePlatform.getInstance().velritoAnnounce(UnityPlayer.currentActivity, url,
				new VelritoAnnounceListener() {
					@Override
					public void announceActivityClose(Activity activity, int code) {
						System.out.println("[example] announceActivityClose " + activity.getClass().getSimpleName() + " " + code);
					}
				});
	}

	/**
	 * The listener may receive null, so it is checked before any getter is called on the result.
	 */
	public static void adAndVersion() {
		VelritoBasePlatform.getInstance().velritoAdAndVersion(UnityPlayer.currentActivity,
				new VelritoCheckVersionListener() {
					@Override
					public void onCheckVersionResult(VelritoVersionInfo info) {
						// Null means the check failed or the server gave no version.
						if (info == null) {
							System.out.println("[example] onCheckVersionResult null");
						} else {
							System.out.println("[example] onCheckVersionResult version " + info.getVersion()
									+ " realVersion " + info.getRealVersion() + " force " + info.getIsForce()
									+ " time " + info.getUpdateTime() + " message " + info.getMessage()
									+ " update " + info.getUpdateContent() + " fixes " + info.getAddContent()
									+ " file " + info.getGameParkage() + " code " + info.getCode());
						}
					}
				});
	}

	/**
	 * Exit takes no listener, so nothing is printed for it.
	 */
	public static void exit() {
		VelritoBasePlatform.getInstance().velritoExit();
	}
}
