package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;

import host.Accounts;

/** A guest logs in; its recovery picture is saved on the first login only. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest extends AccountJourney {

	@Test
	public void aGuestLogsInAndItsRecoveryPictureIsSavedOnce() throws Exception {
		startGame();
		VelritoLoginActivity login = send(1);
		agree(login);
		tap(login, "velrito_login_guest_button");
		confirm();
		File picture = new File(Environment.getExternalStorageDirectory(), "velrito/DUKR/velrito_uid_recovery.png");
		assertTrue(until(picture::exists));
		assertTrue(picture.length() > 0);
		confirm();

		String[] parts = nextUnityMessage().split("&@&");
		Accounts.Account guest = Accounts.accounts.get(parts[0].substring(parts[0].lastIndexOf('|') + 1));
		assertEquals("1", parts[2]);
		// The guest is tied to the machine code kept in the "velrito" preferences.
		assertEquals(login.getSharedPreferences("velrito", 0).getString("machineCode", ""), guest.machineid);
		assertTrue(guest.recovery != null);

		// The second guest login needs no confirm, since no picture is saved again.
		login = send(6);
		agree(login);
		tap(login, "velrito_login_guest_button");
		assertTrue(nextUnityMessage().contains("|" + guest.userid + "&@&"));
		// split with -1 keeps trailing empty pieces, so the piece count less one is how often
		// touristLoginRecord was sent: once in all.
		assertEquals(1, server.received.toString().split("touristLoginRecord", -1).length - 1);
	}
}
