package com.velrito.efunfunplatformbasesdk.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckVersionAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.view.annotation.ActionInject;

/**
 * Checks the app version (request type 10), hands the result to the listener given to
 * VelritoBasePlatform.velritoAdAndVersion and closes.
 */
public class VelritoAdAndVersionActivity extends VelritoBaseView {

	@ActionInject
	private VelritoCheckVersionAction action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends the installed versionName, or an empty string when the package can't be looked up.
		action.checkVersion(VelritoConstant.GAME_CODE, VelritoConstant.VELRITO_CHECK_VERSION_KEY,
				getVersionName());
	}

	@Override
	public void requestSuccess(Form form) {
		// "versionInfo" is only there when the code is "1000".
		VelritoBasePlatform.getInstance().getVersionListener()
				.onCheckVersionResult((VelritoVersionInfo) form.getData().get("versionInfo"));
		// Both outcomes close the screen, so each check reaches the listener once.
		finish();
	}

	@Override
	public void requestFail(Form form) {
		// A failed request reaches the listener as null, the same as a missing version.
		VelritoBasePlatform.getInstance().getVersionListener().onCheckVersionResult(null);
		finish();
	}

	/**
	 * Falls back to an empty string when the app's own package can't be found.
	 */
	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
