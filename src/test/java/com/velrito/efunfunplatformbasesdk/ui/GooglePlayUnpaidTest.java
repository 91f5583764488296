package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.widget.GridView;

import com.android.vending.billing.PlayBillingStandIn;
import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;

import host.Accounts;
import host.AppHost;
import host.Pay;

/** An item bought on the Google Play screen gets an order, but the store is not paid: nothing is delivered. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayUnpaidTest extends PayJourney {

	@Test
	public void anUnpaidPurchaseDeliversNothing() throws Exception {
		Accounts.Account account = logIn("payer02");
		VelritoGooglePayActivity pay = openGooglePlay(openPay());
		GridView grid = grid(pay);
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals("₩1,200", text(grid.getChildAt(0), "eff_google_item_money"));
		// The coin text ends in a space, since the success toast appends its text to it.
		assertEquals("60 코인 ", text(grid.getChildAt(0), "eff_google_item_coin"));
		assertEquals("캐릭터: Hero01", text(pay, "eff_google_role_text"));
		// Toasts are counted before buying, so any toast from the unpaid result shows as a
		// difference.
		int toasts = ShadowToast.shownToastCount();

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(until(() -> shadowOf(pay).getLastIntentSenderRequest() != null));
		ShadowActivity.IntentSenderRequest buy = shadowOf(pay).getLastIntentSenderRequest();
		// The buy is started with request code 10000, and its result must come back with the same
		// code.
		assertEquals(10000, buy.requestCode);
		Pay.Order order = Pay.orders.values().iterator().next();
		assertEquals(account.userid, order.userid);
		// The order is made before the store is paid and carries the user's server "2".
		assertEquals("2", order.serverid);

		shadowOf(pay).callOnActivityResult(buy.requestCode, PlayBillingStandIn.getLastBuyResultCode(),
				PlayBillingStandIn.getLastBuyResultData());
		// Waiting for the loading to end lets the checks see the handled result.
		assertTrue(until(() -> !loading()));
		assertEquals("the code shows nothing for a cancelled purchase", toasts, ShadowToast.shownToastCount());
		assertFalse(pay.isFinishing());
		// Nothing is sent for delivery, the order gets no store order id and the user gets no
		// coins.
		assertFalse(server.received.toString().contains("deliver"));
		assertEquals(null, order.googleOrderId);
		assertEquals(0, Pay.coinsOf(account.userid));
		assertNotNull(AppHost.billing);
		assertTrue(AppHost.billing.getPurchases(3, pay.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}
}
