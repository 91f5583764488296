package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.velrito.efunfunplatformbasesdk.listener.VelritoAnnounceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

/** Exit closes every platform screen that is open, and leaves the game. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest extends AccountJourney {

	@Test
	public void exitClosesThePlatformScreensOnly() throws Exception {
		startGame();
		VelritoLoginActivity login = send(1);
		VelritoBasePlatform.getInstance().velritoAnnounce(game, "http://mobile.game-portal.example/notice.html",
				new VelritoAnnounceListener() {
					@Override
					public void announceActivityClose(Activity activity, int code) {
					}
				});
		VelritoAnnounceActivity announce = opened(game, VelritoAnnounceActivity.class);
		// Both platform screens are open before the exit.
		assertFalse(login.isFinishing() || announce.isFinishing());

		// Exit finishes each platform activity still open, but never the game's own activity.
		VelritoBasePlatform.getInstance().velritoExit();
		assertTrue(login.isFinishing());
		assertTrue(announce.isFinishing());
		assertFalse(game.isFinishing());
	}
}
