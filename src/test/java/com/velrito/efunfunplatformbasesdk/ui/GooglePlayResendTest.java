package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;

import host.Accounts;
import host.AppHost;
import host.Pay;

/** A purchase paid earlier but never delivered is found when the Google Play screen starts, resent and consumed. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayResendTest extends PayJourney {

	@Test
	public void anUnconsumedPurchaseIsResent() throws Exception {
		Accounts.Account account = logIn("payer04");
		Pay.Order earlier = Pay.order(account.userid, "2");
		// The owned purchase carries the earlier order's oid as Base64 of its UTF-8 bytes, so the
		// resend can match it to that order.
		AppHost.billing.addOwnedPurchase("dukr.coin.600", Base64.getEncoder().encodeToString(earlier.oid.getBytes(StandardCharsets.UTF_8)));

		ObvaNiaIndexActivty index = openPay();
		VelritoGooglePayActivity pay = openGooglePlay(index);
		// A resend reports with eff_supplement_success, not the purchase success text.
		String done = "600 코인 " + string(pay, "eff_supplement_success");
		assertTrue(until(() -> done.equals(toast())));
		assertTrue(server.received.toString().contains("googlePay.do?method=resend"));
		// The resend sets the earlier order's sku from the owned purchase.
		assertEquals("dukr.coin.600", earlier.sku);
		assertEquals(600, Pay.coinsOf(account.userid));
		assertTrue("consumed", AppHost.billing.getPurchases(3, pay.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}
}
