package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Accounts;

/**
 * Change password: the server refuses an old password other than the one it holds and keeps
 * it; with the right one it stores the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends GuestJourney {

	@Test
	public void aWrongOldPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
		Accounts.Account account = Accounts.register("player08", "secret8");
		loginAsGuest();
		VelritoLoginActivity login = send(6);
		tap(login, "velrito_login_forget_password");
		VelritoFindBackAccountActivity findBack = opened(login, VelritoFindBackAccountActivity.class);

		tap(findBack, "eff_reset_password");
		type(findBack, "eff_reset_account_et", "player08");
		// This old password differs from the stored "secret8", so the server must refuse it.
		type(findBack, "eff_reset_origina_password_ed", "secret9");
		type(findBack, "eff_reset_new_password_ed", "newpass8");
		type(findBack, "eff_reset_new_password_again_ed", "newpass8");
		tap(findBack, "eff_bt_commit_reset_pw");
		assertTrue(until(() -> string(findBack, "eff_change_password_1005").equals(toast())));
		// The refused change leaves the stored password as it was.
		assertEquals("secret8", account.password);

		// Only the old password is retyped; both new-password fields keep their text from the
		// refused try.
		type(findBack, "eff_reset_origina_password_ed", "secret8");
		tap(findBack, "eff_bt_commit_reset_pw");
		assertTrue(until(() -> string(findBack, "eff_change_password_1000").equals(toast())));
		assertEquals("newpass8", account.password);
	}
}
