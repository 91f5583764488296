package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alterio.common.inface.SDKManager;
import com.unity3d.player.UnityPlayer;

import host.Accounts;

/**
 * Saved login: a second login message checks the saved session at the server and logs in
 * without the screen; once the server no longer knows the session, the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedSessionLoginTest extends AccountJourney {

	/**
	 * The first login's message is kept so the saved-session login can be checked to hand the game
	 * the same message.
	 */
	@Test
	public void theSavedSessionLogsInWithoutTheScreenWhileTheServerKnowsIt() throws Exception {
		Accounts.Account account = Accounts.register("player01", "secret1");
		startGame();
		VelritoLoginActivity login = logIn("player01", "secret1");
		String first = nextUnityMessage();

		SDKManager.sendMessage(1);
		String second = nextUnityMessage();
		// No activity started: the saved session logs the user in without the login screen.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(first, second);
		assertTrue(server.received.toString(), server.received.toString().contains("POST mobile.sdkplatform.example/allGame.do?method=anCheckSession"));
		assertEquals("1", account.logins.get(1).substring(0, 1));

		// Clearing the server's sessions makes the saved one unknown, so the next login message
		// must open the screen again.
		Accounts.sessions.clear();
		login = send(1);
		assertEquals("normallogin", login.getIntent().getStringExtra("logintype"));
		// Still only the two earlier messages: a refused session sends the game nothing.
		assertEquals(2, UnityPlayer.messages.size());
	}

	@Test
	public void aSavedSessionWhoseLoginCountIsRefusedOpensTheScreenAndKeepsTheGame() throws Exception {
		Accounts.Account account = registerAndLogIn("player02", "secret2");

		// With the account gone the server refuses the saved session, and the screen must open
		// while the game activity stays.
		Accounts.accounts.remove(account.userid);
		VelritoLoginActivity login = send(1);
		assertEquals("normallogin", login.getIntent().getStringExtra("logintype"));
		assertFalse(game.isFinishing());
	}
}
