package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;

import host.Accounts;

/** The game's login message opens the login screen; an account logs in and the game gets its user. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends AccountJourney {

	@Test
	public void accountLogsInAndTheGameGetsItsUserAndServer() throws Exception {
		Accounts.Account account = Accounts.register("player01", "secret1");
		startGame();

		// The checks run in a fixed order: terms, then account name, then password. Each refusal
		// shows its own toast.
		VelritoLoginActivity login = send(1);
		tap(login, "velrito_login_submit");
		assertEquals(string(login, "velrito_private_check_msg"), toast());
		agree(login);
		tap(login, "velrito_login_submit");
		assertEquals(string(login, "velrito_account_limit"), toast());
		type(login, "velrito_login_auto_complete_text", "player01");
		tap(login, "velrito_login_submit");
		assertEquals(string(login, "velrito_password_limit"), toast());
		type(login, "velrito_login_input_password", "secret1");
		tap(login, "velrito_login_submit");

		// The message is joined with "&@&": user id, session key, a "0" flag, then a code.
		String[] parts = nextUnityMessage().split("&@&");
		assertEquals("UI_ThirdLogin|OnMessageKorea|" + account.userid, parts[0]);
		assertEquals(Accounts.sessions.values().iterator().next().ck, parts[1]);
		assertEquals("0", parts[2]);
		// The code is 16 uppercase hex bytes joined by underscores.
		assertTrue(parts[3], parts[3].matches("([0-9A-F]{2}_){15}[0-9A-F]{2}"));
		assertTrue(login.isFinishing());
		assertEquals("2", account.serverid);
		// The server recorded one login, carrying the machine code stored on the device.
		assertEquals("[0/" + login.getSharedPreferences("velrito", 0).getString("machineCode", "") + "]",
				account.logins.toString());
		// Each name in the history ends with a comma, including the last.
		assertEquals("player01,", login.getSharedPreferences("velrito_user", Context.MODE_PRIVATE)
				.getString("userNameHistory", ""));
		// A fresh password login never asks for a session check.
		assertFalse(server.received.toString().contains("anCheckSession"));
	}
}
