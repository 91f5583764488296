// Stand-in for the Google Play store's in-app billing service (version 3; the store is not
// here). It keeps SKUs and owned purchases in memory and answers like the store. A buy is not
// paid unless a test calls setPaying(true): the buy intent then carries "user canceled"
// (RESULT_CANCELED, RESPONSE_CODE 1). When paying, the purchase is owned from the buy on until
// it is consumed. The buy intent is a PendingIntent for an activity intent (action ACTION_BUY)
// holding the answer; nothing shows a buy screen, so the host's `answer ok` finishes it with that
// answer, and a test feeds getLastBuyResultCode()/getLastBuyResultData() back through the
// activity's onActivityResult.
// Left out: subscriptions, prices in micros and currencies, refunds, paging (everything comes in
// one page), a real RSA signature (the signature is a SHA-256 digest of the purchase JSON, as
// there is no key here), and Parcel marshalling (same process only).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
	/** The intent a client binds with (action, package). */
	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";
	/** Action of the activity intent inside each buy PendingIntent. */
	public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
	/** Extra of that intent: the result code the buy screen finishes with. */
	public static final String EXTRA_RESULT_CODE = "RESULT_CODE";

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static volatile boolean paying = false;
	private static Intent lastBuyResultData;
	private static int lastBuyResultCode = Activity.RESULT_CANCELED;

	private final Context context;
	/** sku -> SKU details JSON */
	private final Map<String, String> skus = new LinkedHashMap<String, String>();
	/** sku -> {purchase JSON, signature, purchase token} */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private int buyCount = 0;
	private int orderCount = 0;

	public PlayBillingStandIn(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Whether the next buys are paid (false by default: the user cancels). */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/** The result code the buy screen of the last buy request finishes with. */
	public static synchronized int getLastBuyResultCode() {
		return lastBuyResultCode;
	}

	/**
	 * The result data of the last buy request (RESPONSE_CODE, and when paid INAPP_PURCHASE_DATA
	 * and INAPP_DATA_SIGNATURE), or null before the first one.
	 */
	public static synchronized Intent getLastBuyResultData() {
		return lastBuyResultData == null ? null : new Intent(lastBuyResultData);
	}

	private static synchronized void setLastBuyResult(int resultCode, Intent data) {
		lastBuyResultCode = resultCode;
		lastBuyResultData = data;
	}

	/** Puts an in-app item on sale; the pay screen wants a title with "(" in it, e.g. "100 Coins (DUKR)". */
	public synchronized void addSku(String sku, String title, String price) {
		JSONObject o = new JSONObject();
		try {
			o.put("productId", sku);
			o.put("type", "inapp");
			o.put("price", price);
			o.put("title", title);
			o.put("description", title);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		skus.put(sku, o.toString());
	}

	/** Gives the app an owned, unconsumed purchase of sku, as if paid earlier; returns its JSON. */
	public synchronized String addOwnedPurchase(String sku, String developerPayload) {
		return buy(context.getPackageName(), sku, developerPayload)[0];
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return check(apiVersion, type);
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
			Bundle skusBundle) {
		Bundle answer = new Bundle();
		int response = check(apiVersion, type);
		ArrayList<String> asked = skusBundle == null ? null
				: skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (response == RESULT_OK && asked == null) {
			response = RESULT_DEVELOPER_ERROR;
		}
		answer.putInt("RESPONSE_CODE", response);
		if (response == RESULT_OK) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : asked) {
				if (skus.containsKey(sku)) {
					details.add(skus.get(sku));
				}
			}
			answer.putStringArrayList("DETAILS_LIST", details);
		}
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
			String type, String developerPayload) {
		Bundle answer = new Bundle();
		int response = check(apiVersion, type);
		if (response == RESULT_OK && !skus.containsKey(sku)) {
			response = RESULT_ITEM_UNAVAILABLE;
		} else if (response == RESULT_OK && owned.containsKey(sku)) {
			response = RESULT_ITEM_ALREADY_OWNED;
		}
		answer.putInt("RESPONSE_CODE", response);
		if (response != RESULT_OK) {
			return answer;
		}

		Intent data = new Intent();
		int resultCode;
		if (paying) {
			String[] purchase = buy(packageName, sku, developerPayload);
			data.putExtra("RESPONSE_CODE", RESULT_OK);
			data.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
			data.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
			resultCode = Activity.RESULT_OK;
			System.out.println("PlayBillingStandIn bought " + purchase[0]);
		} else {
			data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
			resultCode = Activity.RESULT_CANCELED;
			System.out.println("PlayBillingStandIn buy of " + sku + " canceled (not paying)");
		}
		setLastBuyResult(resultCode, data);

		Intent buyScreen = new Intent(ACTION_BUY);
		buyScreen.setPackage(PACKAGE);
		buyScreen.putExtras(data);
		buyScreen.putExtra(EXTRA_RESULT_CODE, resultCode);
		buyCount++;
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, buyCount, buyScreen,
				PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		Bundle answer = new Bundle();
		int response = check(apiVersion, type);
		answer.putInt("RESPONSE_CODE", response);
		if (response != RESULT_OK) {
			return answer;
		}
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> e : owned.entrySet()) {
			items.add(e.getKey());
			data.add(e.getValue()[0]);
			signatures.add(e.getValue()[1]);
		}
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName,
			String purchaseToken) {
		int response = check(apiVersion, "inapp");
		if (response != RESULT_OK) {
			return response;
		}
		Iterator<Map.Entry<String, String[]>> it = owned.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String[]> e = it.next();
			if (e.getValue()[2].equals(purchaseToken)) {
				it.remove();
				System.out.println("PlayBillingStandIn consumed " + e.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	private int check(int apiVersion, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	/** Makes sku owned; returns {purchase JSON, signature, purchase token}. */
	private String[] buy(String packageName, String sku, String developerPayload) {
		long now = System.currentTimeMillis();
		orderCount++;
		String token = UUID.randomUUID().toString();
		JSONObject o = new JSONObject();
		try {
			o.put("orderId", "GPA.STANDIN-" + now + "-" + orderCount);
			o.put("packageName", packageName);
			o.put("productId", sku);
			o.put("purchaseTime", now);
			o.put("purchaseState", 0);
			o.put("developerPayload", developerPayload == null ? "" : developerPayload);
			o.put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		String json = o.toString();
		String[] purchase = { json, sign(json), token };
		owned.put(sku, purchase);
		return purchase;
	}

	private static String sign(String json) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
