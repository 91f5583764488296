package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alterio.share.AlterioShareWeiBoInterface;
import com.facebook.widget.WebDialog;
import com.unity3d.player.UnityPlayer;

/** The game's photo share posts the feed story and gets its scene back; a cancelled one sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest extends AccountJourney {

	/**
	 * The cancel setting is static, so it is reset after each test or it would cancel the shares
	 * of the next test.
	 */
	@After
	public void postAgain() {
		WebDialog.setCancelFeed(false);
	}

	@Test
	public void aPostedShareReportsItsSceneAndACancelledOneNothing() throws Exception {
		startGame();
		new AlterioShareWeiBoInterface().sharePhoto("http://x.example/p.png", "text", "2", "7");
		VelritoFacebookShareActivity share = opened(game, VelritoFacebookShareActivity.class);
		assertTrue(until(share::isFinishing));
		// The scene id, the last sharePhoto argument, comes back to the game.
		assertEquals("[MainLogic|OnShareSuc|7]", UnityPlayer.messages.toString());
		assertEquals(string(share, "velrito_fb_share_sucess"), toast());
		assertTrue(share.isFinishing());

		WebDialog.setCancelFeed(true);
		new AlterioShareWeiBoInterface().sharePhoto("http://x.example/p.png", "text", "2", "8");
		share = opened(game, VelritoFacebookShareActivity.class);
		assertTrue(until(share::isFinishing));
		assertEquals(string(share, "velrito_fb_share_cancel"), toast());
		// Messages unchanged: a cancelled share sends the game nothing.
		assertEquals("[MainLogic|OnShareSuc|7]", UnityPlayer.messages.toString());
	}
}
