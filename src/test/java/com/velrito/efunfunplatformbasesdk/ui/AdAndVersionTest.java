package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.SharedPreferences;

import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import host.GameServers;

/** The platform's start sends the ad request until it is taken; the version screen reports the newest release. */
@RunWith(RobolectricTestRunner.class)
public class AdAndVersionTest extends AccountJourney {

	@Test
	public void theAdRequestIsTakenAndTheVersionCheckReportsTheNewestRelease() throws Exception {
		startGame();
		SharedPreferences prefs = game.getSharedPreferences("velrito", 0);
		// isSend is set only once the ad request has been taken.
		assertTrue(until(() -> prefs.getBoolean("isSend", false)));
		// One request, taken at once: no retry is left pending.
		assertEquals(1, server.received.stream()
				.filter(r -> r.equals("POST madv.sdkplatform.example/mobileAdv.do?method=mobile_adv_saveuse")).count());

		List<VelritoVersionInfo> results = new ArrayList<VelritoVersionInfo>();
		// The version check opens its own screen and reports through the listener.
		VelritoBasePlatform.getInstance().velritoAdAndVersion(game, new VelritoCheckVersionListener() {
			@Override
			public void onCheckVersionResult(VelritoVersionInfo info) {
				results.add(info);
			}
		});
		VelritoAdAndVersionActivity screen = opened(game, VelritoAdAndVersionActivity.class);
		assertTrue(until(() -> !results.isEmpty()));
		VelritoVersionInfo info = results.get(0);
		assertEquals("1000", info.getCode());
		assertEquals("1.1", info.getVersion());
		assertEquals(GameServers.newest.filePath, info.getGameParkage());
		assertEquals("새 버전 1.1이(가) 나왔습니다", info.getMessage());
		// The app asked once, with its own version 1.0.
		assertEquals("[1.0]", GameServers.versionChecks.toString());
		// The screen closes itself after reporting.
		assertTrue(screen.isFinishing());
	}
}
