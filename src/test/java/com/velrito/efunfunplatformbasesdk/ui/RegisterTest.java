package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.appsflyer.AppsFlyerLib;

import host.Accounts;

/** Register from the login screen: the fields are checked, the server keeps the account, the login follows. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountJourney {

	@Test
	public void aRegisteredAccountExistsAtTheServerAndIsLoggedIn() throws Exception {
		Accounts.register("taken01", "secret1");
		startGame();
		VelritoLoginActivity login = send(1);
		agree(login);
		tap(login, "velrito_login_regist");
		VelritoRegActivity reg = opened(login, VelritoRegActivity.class);
		assertTrue(login.isFinishing());

		tap(reg, "eff_submit");
		assertEquals(string(reg, "eff_reg_name_not_null"), toast());
		type(reg, "eff_reg_input_name", "taken01");
		type(reg, "eff_reg_input_pw", "pw12");
		type(reg, "eff_reg_input_conpw", "pw12");
		tap(reg, "eff_submit");
		assertEquals(string(reg, "eff_reg_pw_little"), toast());
		type(reg, "eff_reg_input_pw", "secret1");
		tap(reg, "eff_submit");
		assertEquals(string(reg, "eff_reg_conpw_error"), toast());
		type(reg, "eff_reg_input_conpw", "secret1");
		tap(reg, "eff_submit");
		assertTrue(until(() -> string(reg, "velrito_code_1003").equals(toast())));

		type(reg, "eff_reg_input_name", "player02");
		tap(reg, "eff_submit");
		String message = nextUnityMessage();
		Accounts.Account account = Accounts.byName("player02");
		assertEquals("secret1", account.password);
		assertTrue(message, message.startsWith("UI_ThirdLogin|OnMessageKorea|" + account.userid + "&@&"));
		assertTrue(reg.isFinishing());
		assertEquals(1, Collections.frequency(AppsFlyerLib.events, "registration|"));
	}
}
