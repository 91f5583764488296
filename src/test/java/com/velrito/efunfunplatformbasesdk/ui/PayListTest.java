package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import host.Accounts;
import host.Pay;

/** The pay index checks the session, shows the pay list the server gives, and an item opens web pay. */
@RunWith(RobolectricTestRunner.class)
public class PayListTest extends PayJourney {

	@Test
	public void thePayListShowsTheServersItemsAndAnItemOpensWebPay() throws Exception {
		Accounts.Account account = logIn("payer01");
		ObvaNiaIndexActivty index = openPay();
		assertEquals("캐릭터: Hero01", text(index, "eff_pay_role"));
		assertEquals("서버: 2서버", text(index, "eff_pay_server"));

		ListView list = (ListView) index.findViewById(viewId(index, "eff_pay_list"));
		assertTrue(until(() -> list.getChildCount() == Pay.payItems.size()));
		for (int i = 0; i < Pay.payItems.size(); i++) {
			assertEquals(Pay.payItems.get(i).goldcode, ((TextView) list.getChildAt(i).findViewById(viewId(index, "eff_newpay_name"))).getText().toString());
		}
		assertTrue(server.received.toString().contains("anCheckSession"));
		assertNull("a live session stays on the pay index", shadowOf(index).peekNextStartedActivity());

		View second = list.getChildAt(1);
		list.performItemClick(second, 1, list.getItemIdAtPosition(1));
		VelritoWebPayActivity web = opened(index, VelritoWebPayActivity.class);
		String url = shadowOf((WebView) web.findViewById(viewId(web, "eff_web_paypage"))).getLastLoadedUrl();
		String session = Accounts.sessions.values().iterator().next().token;
		assertTrue(url, url.startsWith(string(index, "eff_newpay_weburl") + "&gameCode=DUKR&glodCode=PHONEBILL&wireless=50"
				+ "&languageCode=KO_KR&sessionID=" + java.util.Base64.getEncoder().encodeToString(session.getBytes())
				+ "&uid=" + account.userid + "&sc=2&roleName=Hero01&scName=2서버&areaCode=KR&ram="));

		// What the WebView loads from there.
		try (InputStream page = new URI(new URI(url).toASCIIString()).toURL().openStream()) {
			String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("2서버 / Hero01") && html.contains("PHONEBILL 결제"));
		}
	}
}
