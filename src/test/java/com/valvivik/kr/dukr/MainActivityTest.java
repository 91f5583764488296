package com.valvivik.kr.dukr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.os.Looper;

import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.SDKInterfaceImpl;
import com.alterio.util.ConstantUtil;
import com.unity3d.player.UnityPlayer;

import host.AppHost;
import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Test
	public void launcherReadsItsConfigCreatesTheSdkAndStartsTheUpdateCheck() throws Exception {
		StandInServer server = StandInServer.start();
		AppHost.prepareDevice();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The update address is read from the app's config at launch.
		assertEquals("http://update.game-portal.example/version.xml", ConstantUtil.getStringValue("verUrl"));
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(SDKManager.getSDKInterface() instanceof SDKInterfaceImpl);
		for (int i = 0; i < 100 && !(server.received.toString().contains("madv.sdkplatform.example/mobileAdv.do")
				&& server.received.toString().contains("update.game-portal.example/version.xml")); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// initPlatform sent the ad request; the connected branch ran the update check.
		assertTrue(server.received.toString(), server.received.toString().contains("POST madv.sdkplatform.example/mobileAdv.do"));
		assertTrue(server.received.toString(), server.received.toString().contains("GET update.game-portal.example/version.xml"));
	}
}
