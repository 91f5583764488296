package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.facebook.Session;

import host.Accounts;

/** The Facebook sign-in gives a user id, the partner login makes it a platform user, the game gets it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest extends AccountJourney {

	@Test
	public void facebookUserLogsInThroughThePartnerLogin() throws Exception {
		startGame();
		VelritoLoginActivity login = send(1);
		agree(login);
		tap(login, "velrito_login_fb_button");

		String message = nextUnityMessage();
		// The partner account can only be looked up once sign-in has given the Facebook id.
		String facebookId = Session.getActiveSession().getUserId();
		Accounts.Account user = Accounts.partner("fb", facebookId);
		// Only one account exists: the partner login must not also make a guest.
		assertEquals(1, Accounts.accounts.size());
		assertTrue(message, message.startsWith("UI_ThirdLogin|OnMessageKorea|" + user.userid + "&@&"));
		// The third field is "0" here, where a guest login sends "1".
		assertTrue(message, message.contains("&@&0&@&"));
		assertTrue(server.received.toString().contains("POST login.gameportal.example/login.do?method=anPartnerLogin"));
		assertTrue(login.isFinishing());
	}
}
