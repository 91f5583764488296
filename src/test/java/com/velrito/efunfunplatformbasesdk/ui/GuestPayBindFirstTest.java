package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Environment;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

/** A guest who the server says must bind first is sent to bind an account instead of the pay list. */
@RunWith(RobolectricTestRunner.class)
public class GuestPayBindFirstTest extends PayJourney {

	@Test
	public void aGuestIsAskedToBindBeforePaying() throws Exception {
		startGame();
		VelritoLoginActivity login = send(1);
		agree(login);
		tap(login, "velrito_login_guest_button");
		confirm();
		assertTrue(until(new File(Environment.getExternalStorageDirectory(), "velrito/DUKR/velrito_uid_recovery.png")::exists));
		confirm();
		String guestId = nextUnityMessage().split("&@&")[0].replaceAll(".*\\|", "");
		enterGame();

		ObvaNiaIndexActivty index = openPay();
		assertTrue(until(index::isFinishing));
		Intent bind = shadowOf(index).getNextStartedActivity();
		assertEquals(VelritoBindActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(501, bind.getIntExtra("bindType", 0));
		assertEquals(guestId, ((VelritoUser) bind.getParcelableExtra("userinfo")).getLoginId());
		assertEquals("Hero01", bind.getStringExtra("roleName"));
		assertTrue(server.received.toString().contains("guessLogin.do?method=popUp"));
		assertFalse(server.received.toString().contains("andMgLang"));
	}
}
