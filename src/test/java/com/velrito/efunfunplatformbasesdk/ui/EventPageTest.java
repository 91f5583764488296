package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.Utils;

import host.Accounts;

/** After login the game's event page opens in the browser with its fields, the user id and the sign. */
@RunWith(RobolectricTestRunner.class)
public class EventPageTest extends AccountJourney {

	@Test
	public void theEventPageGetsTheFieldsTheUserAndTheSign() throws Exception {
		Accounts.Account account = registerAndLogIn("player01", "secret1");

		// Fields are joined by "$@$" in the order role, sex, group, level, time; the page gets
		// them as named parameters, then uid and sign.
		SDKManager.invoke("SetUrlString", "http://event.example/god.jsp?r9$@$1$@$g2$@$30$@$1700000000");
		assertTrue(until(() -> shadowOf(game).peekNextStartedActivity() != null));
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The sign is the MD5 of the salt, the five field values and the user id joined with no
		// separator.
		assertEquals("http://event.example/god.jsp?role=r9&sex=1&group=g2&level=30&time=1700000000&uid="
				+ account.userid + "&sign=" + Utils.getMD5("YOUR_SIGN_SALT" + "r9" + "1" + "g2" + "30"
						+ "1700000000" + account.userid), page.getDataString());
	}
}
