package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import host.Accounts;

/** Refused: the server holds another password for the account, so the login screen says so and stays. */
@RunWith(RobolectricTestRunner.class)
public class RefusedPasswordTest extends AccountJourney {

	@Test
	public void aWrongPasswordIsRefusedByTheServer() throws Exception {
		Accounts.Account account = Accounts.register("player01", "secret1");
		startGame();

		VelritoLoginActivity login = logIn("player01", "secret2");

		assertTrue(until(() -> string(login, "velrito_login_1005").equals(toast())));
		TextView password = login.findViewById(login.getResources().getIdentifier(
				"velrito_login_input_password", "id", login.getPackageName()));
		assertEquals("", password.getText().toString());
		assertFalse(login.isFinishing());
		assertTrue(Accounts.sessions.isEmpty());
		assertTrue(account.logins.isEmpty());
		assertTrue(UnityPlayer.messages.isEmpty());
	}
}
