package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;
import android.widget.TextView;

import host.Accounts;
import host.FindBack;

/**
 * From the login screen's find-back button, a guest is found back with its uid and the
 * recovery password of its recovery picture and bound to an e-mail; the login screen comes back
 * with that account filled in, and the account logs in as the same user. Then a reset mail is
 * asked for that e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class FindBackGuestTest extends GuestJourney {

	@Test
	public void aGuestIsFoundBackAndLogsInWithItsEmail() throws Exception {
		Accounts.Account guest = loginAsGuest();
		VelritoFindBackAccountActivity findBack = findBack(guest, "guest07@example.com", "secret7");
		// Once bound, the guest's state turns to "0" and its name to the e-mail.
		assertTrue(until(() -> "0".equals(guest.state)));
		assertEquals("guest07@example.com", guest.name);
		confirm();
		// The bound account's picture is named after its e-mail.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "velrito/DUKR/velrito_guest07@example.com.png").exists());
		confirm();

		VelritoLoginActivity login = opened(findBack, VelritoLoginActivity.class);
		// The login screen replaces the find-back screen and has the e-mail filled in.
		assertTrue(findBack.isFinishing());
		TextView account = login.findViewById(login.getResources().getIdentifier(
				"velrito_login_auto_complete_text", "id", login.getPackageName()));
		assertEquals("guest07@example.com", account.getText().toString());
		type(login, "velrito_login_input_password", "secret7");
		tap(login, "velrito_login_submit");
		String[] parts = nextUnityMessage().split("&@&");
		// Logging in with the e-mail reaches the same user id, now with "0" in the third field.
		assertTrue(parts[0].endsWith("|" + guest.userid));
		assertEquals("0", parts[2]);

		login = send(6);
		tap(login, "velrito_login_forget_password");
		findBack = opened(login, VelritoFindBackAccountActivity.class);
		type(findBack, "eff_find_back_mail", "guest07@example.com");
		tap(findBack, "eff_bt_commit");
		// A final copy for the lambda, since findBack is reassigned above.
		VelritoFindBackAccountActivity screen = findBack;
		assertTrue(until(() -> string(screen, "velrito_email_suc").equals(toast())));
		assertEquals("[guest07@example.com]", FindBack.mails.toString());
	}

	@Test
	public void aGuestFoundBackWhoseImageCannotBeSavedStillGetsTheLoginScreen() throws Exception {
		Accounts.Account guest = loginAsGuest();
		// Storage that refuses the picture: a folder stands where its file would go.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "velrito/DUKR/velrito_guest08@example.com.png").mkdirs());
		VelritoFindBackAccountActivity findBack = findBack(guest, "guest08@example.com", "secret8");
		assertTrue(until(() -> "0".equals(guest.state)));
		confirm();

		// A failed save only shows a toast; the login screen still opens with the e-mail as
		// findback_name.
		assertEquals(string(findBack, "eff_find_back_save_img_fail"), toast());
		VelritoLoginActivity login = opened(findBack, VelritoLoginActivity.class);
		assertEquals("guest08@example.com", login.getIntent().getStringExtra("findback_name"));
	}

	/** From the login screen's find-back button: the guest's uid and recovery password, bound to the e-mail and password. */
	private VelritoFindBackAccountActivity findBack(Accounts.Account guest, String email, String password) throws Exception {
		// Only taps commit; callers wait for the server's reply themselves.
		VelritoLoginActivity login = send(6);
		tap(login, "velrito_login_forget_password");
		VelritoFindBackAccountActivity findBack = opened(login, VelritoFindBackAccountActivity.class);
		tap(findBack, "eff_tv_try_play_find_back");
		type(findBack, "eff_et_uid", guest.userid);
		type(findBack, "eff_et_recovery", guest.recovery);
		type(findBack, "eff_et_account", email);
		type(findBack, "eff_et_password", password);
		type(findBack, "eff_et_surepass", password);
		tap(findBack, "eff_bt_commit_try_play");
		return findBack;
	}
}
