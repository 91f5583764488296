package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.widget.GridView;

import com.appsflyer.AppsFlyerLib;
import com.android.vending.billing.PlayBillingStandIn;
import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;

import host.Accounts;
import host.AppHost;
import host.Pay;

/** With the store set to pay, the purchase is delivered to the pay server as coins and consumed. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest extends PayJourney {

	@Test
	public void aPaidPurchaseIsDeliveredAndConsumed() throws Exception {
		Accounts.Account account = logIn("payer03");
		VelritoGooglePayActivity pay = openGooglePlay(openPay());
		// Set after the screen opens and before the item tap, so the buy returns a paid result.
		PlayBillingStandIn.setPaying(true);

		GridView grid = grid(pay);
		// Item 1 is the 300 coin pack, dukr.coin.300.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(until(() -> shadowOf(pay).getLastIntentSenderRequest() != null));
		ShadowActivity.IntentSenderRequest buy = shadowOf(pay).getLastIntentSenderRequest();
		// The buy result is handed back by hand, as the store's screen would return it to
		// onActivityResult.
		shadowOf(pay).callOnActivityResult(buy.requestCode, PlayBillingStandIn.getLastBuyResultCode(),
				PlayBillingStandIn.getLastBuyResultData());

		String done = "300 코인 " + string(pay, "eff_pay_success");
		assertTrue(until(() -> done.equals(toast())));
		// Only one order exists, so the first value is the one bought.
		Pay.Order order = Pay.orders.values().iterator().next();
		assertEquals("dukr.coin.300", order.sku);
		assertTrue(order.googleOrderId.startsWith("GPA."));
		assertEquals(300, Pay.coinsOf(account.userid));
		// Exactly one purchase event: the delivery is tracked once.
		assertEquals("one purchase event", 1, AppsFlyerLib.events.stream().filter(e -> e.startsWith("purchase|")).count());
		// 3 is the in-app billing API version; an empty owned list means the purchase was
		// consumed.
		assertTrue("consumed", AppHost.billing.getPurchases(3, pay.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}
}
