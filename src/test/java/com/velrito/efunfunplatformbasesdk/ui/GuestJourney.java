package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.os.Environment;

import host.Accounts;

/** The bind and find-back tests start as the jobs do: the game started, then a guest login. */
abstract class GuestJourney extends AccountJourney {

	/** Logs in as the machine's guest through the login screen; returns the guest the server holds. */
	protected Accounts.Account loginAsGuest() throws Exception {
		startGame();
		VelritoLoginActivity login = send(1);
		agree(login);
		tap(login, "velrito_login_guest_button");
		// The first confirm leads to the recovery picture being saved; it must exist before the
		// second confirm.
		confirm();
		File picture = new File(Environment.getExternalStorageDirectory(), "velrito/DUKR/velrito_uid_recovery.png");
		assertTrue(until(picture::exists));
		confirm();
		String[] parts = nextUnityMessage().split("&@&");
		// "1" in the third field marks a guest login.
		assertEquals("1", parts[2]);
		// The user id is the text after the last '|' in the first field.
		Accounts.Account guest = Accounts.accounts.get(parts[0].substring(parts[0].lastIndexOf('|') + 1));
		assertNotNull(guest);
		return guest;
	}
}
