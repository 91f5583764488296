package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Accounts;

/** The game's switch message drops the saved login and opens the login screen in switch mode. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest extends AccountJourney {

	@Test
	public void switchingDropsTheSavedLoginAndLogsInAnotherAccount() throws Exception {
		Accounts.register("player01", "secret1");
		Accounts.Account other = Accounts.register("player02", "secret2");
		startGame();
		VelritoLoginActivity login = logIn("player01", "secret1");
		nextUnityMessage();
		assertTrue(game.getSharedPreferences("velrito", 0).getBoolean("isLogined", false));

		login = send(6);
		assertFalse(game.getSharedPreferences("velrito", 0).getBoolean("isLogined", true));
		assertEquals("switchaccount", login.getIntent().getStringExtra("logintype"));
		type(login, "velrito_login_auto_complete_text", "player02");
		type(login, "velrito_login_input_password", "secret2");
		tap(login, "velrito_login_submit");
		assertTrue(nextUnityMessage().startsWith("UI_ThirdLogin|OnMessageKorea|" + other.userid + "&@&"));
		assertEquals(other.userid, game.getSharedPreferences("velrito", 0).getString("loginId", ""));
	}
}
