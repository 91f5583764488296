/*
 * Runs an in-app purchase screen on top of ObvaNiaUtil: it lists products from array resources,
 * gets an order id from a remote server, launches the store purchase, reports it to the server to
 * be credited and then consumes it. When billing setup succeeds, the product grid is built and a
 * posted message starts an inventory query. Each unconsumed purchase found there is resent to a
 * supplement endpoint and consumed, and the results are tallied into one summary. Network calls
 * run in AsyncTasks, while results pass through a main-looper Handler and one shared
 * ProgressDialog whose dismissal abandons an order in progress. Every server call posts an
 * MD5-derived token and a colon-joined, Base64-encoded payload as two form fields.
 */
package com.obvania.efunfunpaysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.trade.util.AndroidHttpAccess;
import com.velrito.trade.util.Base64DecoderException;
import com.velrito.trade.util.VelritoBase64;
import com.velrito.trade.util.VelritoInventory;
import com.velrito.trade.util.ObvaNiaException;
import com.velrito.trade.util.ObvaNiaResult;
import com.velrito.trade.util.ObvaNiaUtil;
import com.velrito.trade.util.VelritoPurchase;
import com.velrito.trade.util.MD5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google支付的Activity，google支付的MainActivity
 */
public class VelritoGooglePayActivity extends Activity {
	private static final String TAG = "ObvaNiaActivity";
	/**
	 * Request code handed to launchPurchaseFlow; onActivityResult offers every result to mHelper
	 * first.
	 */
	private final int request_code = 10000;
	/**
	 * Marker given to SupplementOrdersRequestTask when a tap finds the product already owned; such
	 * results get their own toast instead of counting toward the startup summary.
	 */
	private final int click_supple = 99;
	/**
	 * Handler message codes; handleMessage hides the loading dialog before acting on any of them.
	 */
	private static final int DISS_FINISH = 200;
	private static final int DISS_NO_SKU = 201;
	private static final int DISS = 202;
	private static final int DISS_EXCPTION = 203;// 购买抛出异常，对话框消失
	private static final int DISS_NO_INVENTORY = 204;
	private static final int DISS_TRY_EXCPTION = 205;// user_id 和 gameid MD5异常
	private static final int FAIL = -10;// 补单失败
	/**
	 * Posted once billing setup succeeds so that the inventory query starts from the main looper.
	 */
	private static final int IAB_SETUP_FINSHED = 300;

	/**
	 * Number of unconsumed purchases found at startup; the supplement tallies below are compared
	 * with it to know when every result has arrived.
	 */
	private int inventorySize;
	/**
	 * Success and failure tallies for startup supplements, changed and read under
	 * synchronized(this) and set back to zero once their sum reaches inventorySize.
	 */
	private int supplementSuccessSize = 0;
	private int currentFailtSize = 0;
	/**
	 * Product names collected for the summary toasts, comma-separated, with the fail or success
	 * suffix string after the last name.
	 */
	private StringBuffer supplementFailMessage = new StringBuffer();
	private StringBuffer supplementSucceedMessage = new StringBuffer();

	private TextView headText;
	private TextView roleText;
	private TextView serverText;
	private TextView promptText;
	private LinearLayout payBodyLayout;
	private RelativeLayout payListLayout;
	private RelativeLayout headLayout;
	protected ImageView velritoClose;
	private WindowManager wm;
	private ProgressDialog mLoading;
	private GridView listView;
	private ObvaNiaAdapter_new adapter;
	/**
	 * Names of the two POST form fields built by setBodyParams.
	 */
	private String mAuthorization = "authorization";
	private String mToken = "token";
	private String serverName;
	private String roleName;
	/**
	 * coin_skus[i], coin_price[i] and money_item[i] describe the same product, and product_item is
	 * filled from the sorted store details; lookups by index rely on these arrays lining up.
	 */
	private String[] coin_skus = null;
	private String[] coin_price = null;
	private String[] product_item = null;
	private String[] money_item = null;

	/**
	 * Index of the product whose order is in progress, or -1 when there is none; the dialog's
	 * dismiss listener resets it, which stops OrdersRequestTask from launching a purchase.
	 */
	private int currentPostion = -1;

	private OrdersRequestTask ordersRequestTask;
	private CoinRequestTask coinRequestTask;
	private String sv = "";
	private String uid = "";
	private String gameCode = "";

	/**
	 * Order id from the order server; it is sent Base64-encoded as the developer payload and later
	 * matched against the payload of the finished purchase.
	 */
	private String eff_orderId;
	/**
	 * Expected code values in server replies for order creation, credit and supplement; the
	 * supplement task accepts either of the last two.
	 */
	private String order_success_code = "2000";
	private String trade_success_code = "3000";
	private String supple_success_code = "3001";
	private ObvaNiaUtil mHelper;

	/**
	 * Bound to the main looper so that toasts, dialogs and finish() triggered from billing
	 * callbacks and worker threads run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Every message, including DISS, which has no case of its own, hides the loading
			// dialog first.
			dismissLoading();
			switch (msg.what) {
			case IAB_SETUP_FINSHED:
				// Query inventory
				mHelper.queryInventoryAsync(mGotInventoryListener);
				break;

			case DISS_EXCPTION:
				showToast(getString(getVelritoResId("velrito_pay_except_text")));
				break;
			case DISS_TRY_EXCPTION:
				showToast(getString(getVelritoResId("velrito_try_except_text")));
				break;
			case DISS_NO_INVENTORY:
				showToast(getString(getVelritoResId("eff_query_inventory_error")));
				break;
			case DISS_NO_SKU:
				Toast.makeText(VelritoGooglePayActivity.this,
						getString(getVelritoResId("eff_not_sku")),
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case DISS_FINISH:
				// Billing setup failed: the dialog's button closes the activity.
				alert(getString(getVelritoResId("eff_v3_nonsupport")),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				break;
			case FAIL:
				// A FAIL message shows its toast only when obj carries a product name.
				if (msg.obj != null) {
					String fail = (String) msg.obj;
					payFailHandle(fail
							+ getString(getVelritoResId("eff_supplement_fail")));
				}
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature and flags have to be set before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getVelritoResId("velrito_googlepaypage", "layout"));

		sv = getIntent().getStringExtra("sv");
		uid = getIntent().getStringExtra("uid");
		gameCode = getIntent().getStringExtra("gameCode");
		serverName = getIntent().getStringExtra("serverName");
		roleName = getIntent().getStringExtra("roleName");
		// findView has to run before the sizing below, because it obtains the WindowManager that
		// getScreenWidth and getScreenHeight read.
		initArray();
		findView();
		VelritoLog.e("getResources", "orientation = " + getRequestedOrientation());
		if (getScreenWidth() > getScreenHeight()) {
			setLandscapeParams();
		} else {
			setPortraitParams();
		}

		// The helper must exist before startSetup; the setup listener builds the product list and
		// then posts IAB_SETUP_FINSHED so the inventory query runs through the handler.
		mHelper = new ObvaNiaUtil(this);
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		VelritoLog.e(TAG, "Starting setup.");
		showLoading();
		mHelper.startSetup(new ObvaNiaUtil.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(ObvaNiaResult result) {
				VelritoLog.e(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					handler.sendEmptyMessage(DISS_FINISH);
					return;
				}

				VelritoLog.e(TAG, "Setup successful. Querying inventory.");
				setDisplaySKU();
				initListView();
				handler.sendEmptyMessage(IAB_SETUP_FINSHED);
			}
		});

		// Dismissing the loading dialog, by any path, clears the selected product and cancels a
		// pending order request, so a late order reply cannot start a purchase.
		mLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				currentPostion = -1;
				if (ordersRequestTask != null
						&& ordersRequestTask.getStatus() != AsyncTask.Status.FINISHED) {
					ordersRequestTask.cancel(true);
				}
			}
		});
	}

	/**
	 * Loads product ids, prices and display amounts from array resources looked up by name.
	 */
	private void initArray() {
		coin_skus = getResources().getStringArray(
				getVelritoResId("eff_sku_list", "array"));
		coin_price = getResources().getStringArray(
				getVelritoResId("eff_money_hk_list", "array"));
		money_item = getResources().getStringArray(
				getVelritoResId("eff_pay_money_item", "array"));
	}

	private void setDisplaySKU() {
		// Fetches store details for all configured SKUs, orders them with sort and keeps each
		// title up to its first parenthesis, so a title 100 Coins (Game) becomes 100 Coins with a
		// trailing space. An empty result shows a dialog that closes the screen; a RemoteException
		// or JSONException posts DISS_NO_SKU, which shows a toast and finishes.
		ArrayList<String> skuList = new ArrayList<String>();
		if (coin_skus != null && coin_skus.length > 0) {
			for (String sku : coin_skus) {
				skuList.add(sku);
			}
		}
		try {
			List<String> list = mHelper.getAllSkuDetail(skuList);
			List<String> list1 = sort(list);

			if (list1 != null && list1.size() > 0) {
				product_item = new String[list1.size()];
				for (int i = 0; i < list1.size(); i++) {
					JSONObject json = new JSONObject(list1.get(i));
					String title = json.optString("title").substring(
							0,
							json.optString("title").indexOf(
									"("));
					product_item[i] = title;
				}

			} else {
				alert(getString(getVelritoResId("eff_not_sku")),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(DISS_NO_SKU);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DISS_NO_SKU);
		}
	}

	/**
	 * 排序
	 */
	private List<String> sort(List<String> list) {
		// Orders detail strings by the first run of digits anywhere in each JSON string. For keys
		// 300, 100 and 500 the sorted array is 100, 300, 500, and the matching entries are then
		// pulled out in that order. A null or empty list returns null, which setDisplaySKU treats
		// as no products.
		if (list == null || list.size() == 0) {
			return null;
		}
		int[] numbers = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			if (getNumbers(list.get(i)) == null
					|| "".equals(getNumbers(list.get(i)))) {
				continue;
			}
			numbers[i] = Integer.valueOf(getNumbers(list.get(i)));
		}
		Arrays.sort(numbers);
		for (int i : numbers) {
			System.out.println(i);
		}
		List<String> list1 = new ArrayList<String>();
		for (int i = 0; i < numbers.length; i++) {
			for (int j = 0; j < list.size(); j++) {
				if (Integer.valueOf(getNumbers(list.get(j))) == numbers[i]) {
					list1.add(list.get(j));
				}
			}
		}
		return list1;
	}

	/**
	 * 从字符串中获取数字
	 */
	private String getNumbers(String content) {
		// Returns the first run of decimal digits, for example 120 from abc120de45, or an empty
		// string when there is none.
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			return matcher.group(0);
		}
		return "";
	}

	private void initListView() {
		// The grid is built only when both name and amount arrays are non-empty; otherwise it is
		// hidden.
		if (product_item != null && money_item != null && product_item.length > 0
				&& money_item.length > 0) {
			adapter = new ObvaNiaAdapter_new(VelritoGooglePayActivity.this,
					product_item, money_item, getScreenHeight(),
					getScreenWidth());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap shows the loading dialog, clears the previous order id and records the
					// product index before the work moves to a thread, because queryInventory
					// blocks.
					if (!mLoading.isShowing()) {
						mLoading.show();
					}
					eff_orderId = "";
					currentPostion = position;
					new Thread() {
						public void run() {

							final String sku = coin_skus[currentPostion];
							VelritoInventory inventory;
							try {
								// Asks the store about this one SKU. If it is not owned, a new
								// server order is requested; if an unconsumed purchase already
								// exists, it is redeemed through the supplement endpoint instead
								// of being bought again.
								inventory = mHelper.queryInventory(true, Arrays.asList(sku), null);
								if (inventory != null
										&& inventory.getPurchase(sku) == null) {
									ordersRequestTask = new OrdersRequestTask();
									ordersRequestTask
											.execute(0);
								} else {
									if (mLoading != null && !mLoading.isShowing()
											&& !isFinishing()) {
										mLoading.show();
									}
									// click_supple makes the supplement task report its result
									// with a single toast rather than through the startup tally.
									new SupplementOrdersRequestTask(inventory.getPurchase(sku), click_supple).execute("");
								}
							} catch (ObvaNiaException e) {
								e.printStackTrace();
								// A store query error reports the try-exception toast through the
								// handler and the purchase-failure toast.
								handler.sendEmptyMessage(DISS_TRY_EXCPTION);
								payFailHandle(getString(getVelritoResId("eff_purchase_fail")));
							}

						}
					}.start();

				}
			});
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	private boolean verifyDeveloperPayload(VelritoPurchase p) {
		// Decodes the developer payload from Base64 and compares it with eff_orderId, the order id
		// that launchPurchase sent encoded; a payload that is not valid Base64 or names another
		// order gives false.
		String payload = p.getDeveloperPayload();

		boolean flag = false;
		try {
			// 验证商家ID
			String str = new String(VelritoBase64.decode(payload));
			if (str.equals(eff_orderId)) {
				flag = true;
			}
		} catch (Base64DecoderException e) {
			e.printStackTrace();
			VelritoLog.e(TAG, "Base64DecoderException.....");
		}
		return flag;
	}

	/**
	 * 通知我方服务器发放游戏币
	 */
	private class CoinRequestTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * Purchase being credited; it also supplies the SKU for messages and is consumed after a
		 * successful credit.
		 */
		private VelritoPurchase purchase;

		public CoinRequestTask(VelritoPurchase purchase) {
			this.purchase = purchase;
		}

		@Override
		protected String doInBackground(Integer... params) {
			return sendCoinRequest(purchase);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no reply, a failure toast is shown and the purchase is not consumed on this
			// path.
			if (result == null || "".equals(result)) {
				VelritoLog.e(TAG, "CoinRequestTask result is  null.");
				payFailHandle(getProductName(purchase.getSku())
						+ getString(getVelritoResId("eff_pay_fail")));
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				if (!json.has("code")) {
					return;
				}
				// Only trade_success_code counts as credited; any other code shows the failure
				// toast and leaves the purchase unconsumed.
				if (!(trade_success_code.equals(json.getString("code")))) {
					VelritoLog.e(TAG, "code = " + json.getString("code"));

					payFailHandle(getProductName(purchase.getSku())
							+ getString(getVelritoResId("eff_pay_fail")));
					return;
				}
				dismissLoading();
				// When the reply carries epoint, a purchase event with that value is sent to
				// AppsFlyer.
				if (json.has("epoint")) {
					AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
							"purchase", json.getString("epoint"));
				}
				
				// Consumption happens only after the server has credited the purchase. The
				// listener picks the toast: a failure gives the consume-fail text, code 30000 the
				// pay-success text and any other code the supplement-success text.
				mHelper.consumeAsync(
						purchase,
						new ObvaNiaUtil.OnConsumeFinishedListener() {
							@Override
							public void onConsumeFinished(
									VelritoPurchase purchase,
									ObvaNiaResult result, String code) {
								dismissLoading();
								if (result.isFailure()) {
									showToast(getProductName(purchase
											.getSku())
											+ getString(getVelritoResId("eff_consume_fail")));
								} else if (!"30000".equals(code)) {
									showToast(getProductName(purchase
											.getSku())
											+ getString(getVelritoResId("eff_supplement_success")));
								} else if ("30000".equals(code)) {
									showToast(getProductName(purchase
											.getSku())
											+ getString(getVelritoResId("eff_pay_success")));
								}
							}
						}, "30000");

			} catch (JSONException e) {
				e.printStackTrace();
				payFailHandle(getProductName(purchase.getSku())
						+ getString(getVelritoResId("eff_pay_fail")));
			}
		}

		private String sendCoinRequest(VelritoPurchase purchase) {
			if (purchase == null) {
				return "";
			}
			// Builds the credit request. product_status is 1 only when the purchase state is 0.
			// The token is 16 characters of the MD5 of base_key1, and sign is the MD5 of
			// base_key2, which contains that token; both mix ids, price, timestamp and the
			// eff_key_1 resource, so changing the order or content of any piece changes token and
			// sign.
			long timestamp = System.currentTimeMillis();//get current time in milliseconds
			int product_status = 0;// 支付状态
			if (purchase.getPurchaseState() == 0) {
				product_status = 1;
			}
			String money = getSkuPrice(purchase.getSku());
			String base_key1 = uid + purchase.getSku() + timestamp
					+ purchase.getSku() + product_status
					+ money + sv + eff_orderId
					+ purchase.getOrderId()
					+ getString(getVelritoResId("eff_key_1"));

			String token = getTokenMd5(base_key1, 7, 23);

			String originalJson = purchase.getOriginalJson();
			String signature = purchase.getSignature();

			// The raw receipt JSON and its signature travel Base64-encoded in the payload and are
			// also part of the signed string.
			String originalJsonBase64 = VelritoBase64.encode(originalJson.getBytes());
			String signatureBase64 = VelritoBase64.encode(signature.getBytes());

			String base_key2 = purchase.getSku() + purchase.getOrderId()
					+ eff_orderId + ";" + sv + money
					+ product_status
					+ getString(getVelritoResId("eff_key_1")) + token
					+ timestamp + originalJsonBase64
					+ signatureBase64;

			String sign = "";
			try {
				sign = MD5.getMD5(base_key2);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DISS_TRY_EXCPTION);
			}
			// The colon-joined fields, ending with velrito, are Base64-encoded and sent in the
			// authorization field, with the token in the token field.
			String base_info = uid + ":" + purchase.getOrderId() + ":"
					+ eff_orderId + ":" + gameCode + ":"
					+ sv + ":" + purchase.getSku() + ":"
					+ purchase.getSku() + ":" + product_status
					+ ":" + money + ":" + timestamp
					+ ":" + sign + ":" + originalJsonBase64 + ":" + signatureBase64 + ":velrito";
			base_info = VelritoBase64.encode(base_info.getBytes());
			// The endpoint is three string resources joined; the last one selects the call:
			// eff_url_1 credit, eff_url_0 order, eff_url_2 supplement.
			String url = getString(getVelritoResId("eff_url"))
					+ getString(getVelritoResId("eff_url_3"))
					+ getString(getVelritoResId("eff_url_1"));
			String response = AndroidHttpAccess.httpPost(url, null,
					setBodyParams(base_info, token));
			return response;
		}

	}

	/**
	 * 向CP服务器请求订单id
	 */
	private class OrdersRequestTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			return sendOrderRequest();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no reply, the order fails with the order-failure toast.
			if (result == null || "".equals(result)) {
				VelritoLog.e(TAG, "OrdersRequestTask result is  null.");
				payFailHandle(getString(getVelritoResId("eff_order_fail")));
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				if (!json.has("code")) {
					return;
				}
				// A code other than order_success_code ends the flow with the order-failure toast.
				if (!(order_success_code.equals(json.getString("code")))) {
					VelritoLog.e(TAG, "code = " + json.getString("code"));
					payFailHandle(getString(getVelritoResId("eff_order_fail")));
					return;
				}
				if (json.has("oid")) {
					// The purchase starts only if the dialog still shows and a product is still
					// selected; if the dialog was dismissed meanwhile, currentPostion is -1 and
					// the reply is dropped.
					if (mLoading.isShowing() && currentPostion != -1) {
						eff_orderId = json.getString("oid");
						// The server's oid becomes the Base64-encoded developer payload so that
						// verifyDeveloperPayload can match it later.
						launchPurchase(
								coin_skus[currentPostion],
								VelritoBase64.encode(eff_orderId.toString()
										.getBytes()));
					} else {
						VelritoLog.e(TAG, "mLoading dissmiss or currentPostion ");
						dismissLoading();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				VelritoLog.e(TAG, "OrdersRequestTask JSONException....");
				payFailHandle(getString(getVelritoResId("eff_order_fail")));
			}
		}

		private String sendOrderRequest() {
			// The token comes from uid, gameCode, timestamp and eff_key_0; sign is the MD5 of uid,
			// sv, a semicolon, the key, the token and the timestamp. One timestamp is read and
			// used in token, sign and payload alike.
			long timestamp = System.currentTimeMillis();//get current time in milliseconds

			String base_key = uid + gameCode + timestamp
					+ getString(getVelritoResId("eff_key_0"));
			String token = getTokenMd5(base_key, 7, 23);
			String base_key1 = uid + sv + ";"
					+ getString(getVelritoResId("eff_key_0")) + token
					+ timestamp;
			String sign = "";
			try {
				sign = MD5.getMD5(base_key1);
			} catch (Exception e) {
				VelritoLog.e("Exception", "Exception = " + e.getMessage());
				e.printStackTrace();
				handler.sendEmptyMessage(DISS_TRY_EXCPTION);
			}
			String base_info = uid + ":" + gameCode + ":"
					+ sv + ":" + timestamp + ":"
					+ sign + ":velrito";
			base_info = VelritoBase64.encode(base_info.getBytes());
			String url = getString(getVelritoResId("eff_url"))
					+ getString(getVelritoResId("eff_url_3"))
					+ getString(getVelritoResId("eff_url_0"));
			return AndroidHttpAccess.httpPost(url, null,
					setBodyParams(base_info, token));
		}
	}

	/**
	 * Redeems a purchase that is owned but not consumed: posts it to the supplement endpoint and
	 * consumes it when the server answers with the trade or supplement success code.
	 */
	private class SupplementOrdersRequestTask extends
			AsyncTask<String, Integer, String> {

		private VelritoPurchase purchase;

		/**
		 * Zero for purchases found at startup, click_supple when a tap found the purchase; this
		 * decides how results are reported.
		 */
		private int is_click = 0;

		public SupplementOrdersRequestTask(VelritoPurchase purchase) {
			this.purchase = purchase;
		}

		public SupplementOrdersRequestTask(VelritoPurchase purchase, int click) {
			this.purchase = purchase;
			this.is_click = click;
		}

		@Override
		protected String doInBackground(String... params) {
			return sendSupplementRequest(purchase);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A missing reply, an unexpected code or unreadable JSON all go to
			// supplementFailPrompt, and the purchase is not consumed.
			if (result == null || "".equals(result)) {
				VelritoLog.e(TAG, "code = supplement == null");
				supplementFailPrompt(purchase.getSku());
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				if (json.has("code")) {
					if ((trade_success_code.equals(json.getString("code"))) || (supple_success_code.equals(json.getString("code")))) {
						// The server's own code is handed to consumeAsync; every successful
						// consume is reported as a supplement success.
						mHelper.consumeAsync(purchase,
								new ObvaNiaUtil.OnConsumeFinishedListener() {
									@Override
									public void onConsumeFinished(
											VelritoPurchase purchase,
											ObvaNiaResult result, String code) {
										dismissLoading();
										if (result.isFailure()) {
											supplementFailPrompt(purchase.getSku());
											VelritoLog.e(TAG, "result.isFailure()");
										} else if (!"30000".equals(code)) {
											supplementSucPrompt(purchase.getSku());
											VelritoLog.e(TAG, "code = " + code);
										} else if ("30000".equals(code)) {
											supplementSucPrompt(purchase.getSku());
											VelritoLog.e(TAG, "code = 3000");
										}
									}
								}, json.getString("code"));
					} else {
						VelritoLog.e(TAG, "code === " + json.getString("code"));
						supplementFailPrompt(purchase.getSku());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				VelritoLog.e(TAG, "code = supplement JSONException == ");
				supplementFailPrompt(purchase.getSku());
			}
		}

		// 补单失败提示
		private void supplementFailPrompt(String sku) {
			// Startup supplements add to the shared tally; the counter is raised before the name
			// is appended, so setFailMessage already sees this result counted.
			if (is_click != click_supple) {// 非点击补单操作才进行计数
				autoincrementsFail();
				setFailMessage(getProductName(sku));
				showSupplementPrompt();
			} else {
				payFailHandle(getProductName(sku)
						+ getString(getVelritoResId("eff_supplement_fail")));
			}
		}

		// 补单成功提示
		private void supplementSucPrompt(String sku) {
			// Same pattern for success: count first, then append the name, then check whether the
			// summary is complete.
			if (is_click != click_supple) {
				autoincrementsSuccess();
				setSupplementSuccessMessage(getProductName(sku));
				showSupplementPrompt();
			} else {
				showToast(getProductName(sku)
						+ getString(getVelritoResId("eff_supplement_success")));
				dismissLoading();
			}
		}

		private String sendSupplementRequest(VelritoPurchase purchase) {
			// Same scheme as the credit request, but keyed with eff_key_2 and without eff_orderId;
			// base_key2 also starts with uid and sv.
			int product_status = 0;
			if (purchase.getPurchaseState() == 0) {
				product_status = 1;
			}
			long timestamp = System.currentTimeMillis();// get current time in milliseconds
			String money = getSkuPrice(purchase.getSku());
			
			String base_key1 = uid + sv + purchase.getSku()
					+ purchase.getSku() + money + product_status
					+ timestamp + purchase.getOrderId()
					+ getString(getVelritoResId("eff_key_2"));
			String token = getTokenMd5(base_key1, 7, 23);

			String originalJson = purchase.getOriginalJson();
			String signature = purchase.getSignature();

			String originalJsonBase64 = VelritoBase64.encode(originalJson.getBytes());
			String signatureBase64 = VelritoBase64.encode(signature.getBytes());

			String base_key2 = uid + sv + purchase.getOrderId() + purchase.getSku() + ";" + product_status + money
					+ getString(getVelritoResId("eff_key_2", "string")) + token + timestamp + originalJsonBase64 + signatureBase64;

			String sign = "";
			try {
				sign = MD5.getMD5(base_key2);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DISS_TRY_EXCPTION);
			}
			String base_info = uid + ":" + purchase.getOrderId() + ":"
					+ gameCode + ":" + sv + ":"
					+ purchase.getSku() + ":" + purchase.getSku()
					+ ":" + product_status + ":"
					+ money + ":" + timestamp + ":"
					+ sign + ":" + originalJsonBase64 + ":" + signatureBase64 + ":velrito";
			base_info = VelritoBase64.encode(base_info.getBytes());
			String url = getString(getVelritoResId("eff_url"))
					+ getString(getVelritoResId("eff_url_3"))
					+ getString(getVelritoResId("eff_url_2"));
			String response = AndroidHttpAccess.httpPost(url, null,
					setBodyParams(base_info, token));
			return response;
		}
	}

	/**
	 * google play调摄服务的回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			// A true return means the helper handled the result; otherwise the activity's default
			// handling runs.
			VelritoLog.e(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * 请求购买商品
	 */
	private void launchPurchase(String skuid, String orderId) {
		// orderId is already Base64-encoded here and is passed as the developer payload.
		int requestCode = request_code;
		mHelper.launchPurchaseFlow(this, skuid, requestCode,
				mPurchaseFinishedListener, orderId);
	}

	ObvaNiaUtil.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new ObvaNiaUtil.OnIabPurchaseFinishedListener() {
		// Runs when the store purchase UI returns. A failure with response -1005 only hides the
		// loading dialog, and other failures show a toast. A success whose payload does not match
		// eff_orderId shows a verify-failure toast; otherwise CoinRequestTask credits it on the
		// server.
		public void onIabPurchaseFinished(ObvaNiaResult result,
				VelritoPurchase purchase) {
			if (result.isFailure()) {
				if (-1005 != result.getResponse()) {
					payFailHandle(getString(getVelritoResId("eff_purchase_fail")));
				} else {
					dismissLoading();
				}
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				payFailHandle(getString(getVelritoResId("eff_verify_fail")));
				return;
			}
			// 通知CP服务器
			coinRequestTask = new CoinRequestTask(purchase);
			coinRequestTask
					.execute(0);

		}
	};

	private ObvaNiaUtil.QueryInventoryFinishedListener mGotInventoryListener = new ObvaNiaUtil.QueryInventoryFinishedListener() {
		// Startup inventory check: each unconsumed purchase gets its own
		// SupplementOrdersRequestTask, and inventorySize records how many results the summary
		// waits for. With none, DISS just clears the dialog; a failed query shows a toast through
		// DISS_NO_INVENTORY.
		public void onQueryInventoryFinished(ObvaNiaResult result,
				VelritoInventory inventory) {
			dismissLoading();
			if (result.isFailure()) {
				VelritoLog.e(TAG, "Query inventory fail.");
				handler.sendEmptyMessage(DISS_NO_INVENTORY);
			} else {
				List<VelritoPurchase> purchasesList = inventory.getAllPurchases();
				if (purchasesList != null && purchasesList.size() > 0) {
					showLoading();
					VelritoLog.e(TAG, "Query inventory was successful. purchasesList size = "
									+ purchasesList.size());
					inventorySize = purchasesList.size();
					for (VelritoPurchase purchase : purchasesList) {
						new SupplementOrdersRequestTask(purchase).execute("");
					}
				} else {
					handler.sendEmptyMessage(DISS);
				}
			}
		}
	};

	private String getTokenMd5(String base_key, int start, int end) {
		// Keeps characters 7 to 22 of the MD5 string, 16 in all, in lower case.
		String token = MD5.getMD5(base_key);
		token = token.substring(start, end).toLowerCase();
		return token;
	}

	private Map<String, String> setBodyParams(String value1, String value2) {
		// value1 goes under the authorization name and value2 under the token name.
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put(mAuthorization, value1);
		postParams.put(mToken, value2);
		return postParams;
	}

	private void showSupplementPrompt() {
		// Called after each startup supplement result; once the success and failure counts add up
		// to inventorySize, it shows each summary that has text and resets both counts. Every call
		// posts DISS, which hides the loading dialog.
		if ((getCurrentSupplementSize()) >= inventorySize) {
			if (supplementFailMessage.toString() != null
					&& !("".equals(supplementFailMessage.toString().trim()))) {
				showToast(supplementFailMessage.toString());
			}
			if (supplementSucceedMessage.toString() != null
					&& !("".equals(supplementSucceedMessage.toString().trim()))) {
				showToast(supplementSucceedMessage.toString());
			}
			supplementSuccessSize = 0;
			currentFailtSize = 0;
		}
		handler.sendEmptyMessage(DISS);
	}

	private int getCurrentSupplementSize() {
		// Takes the same activity lock as autoincrementsSuccess and autoincrementsFail.
		synchronized (this) {
			return currentFailtSize + supplementSuccessSize;
		}
	}

	private void findView() {
		// Looks up views by resource name, creates the non-cancelable loading dialog and wires the
		// close icon to finish(); sizing and showLoading depend on wm and mLoading set here.
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		payBodyLayout = (LinearLayout) findViewById(getVelritoResId("eff_googlepay_content", "id"));
		payListLayout = (RelativeLayout) findViewById(getVelritoResId("eff_googlepay_list_root", "id"));
		roleText = (TextView) findViewById(getVelritoResId("eff_google_role_text", "id"));
		serverText = (TextView) findViewById(getVelritoResId("eff_google_server_text", "id"));
		promptText = (TextView) findViewById(getVelritoResId("eff_google_coin_type", "id"));
		listView = (GridView) findViewById(getVelritoResId("eff_googlepay_list", "id"));
		mLoading = new ProgressDialog(VelritoGooglePayActivity.this);
		mLoading.setMessage("loading...");
		mLoading.setIndeterminate(true);
		mLoading.setCancelable(false);
		roleText.setText(getString(getVelritoResId("velrito_role_name_pay"))
				+ roleName);
		serverText.setText(getString(getVelritoResId("velrito_current_server_pay"))
				+ serverName);

		headLayout = (RelativeLayout) findViewById(getResources().getIdentifier(
				"eff_googlepay_head", "id", getPackageName()));
		velritoClose = (ImageView) findViewById(getResources().getIdentifier(
				"eff_googlepay_close", "id", getPackageName()));
		velritoClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headText = (TextView) findViewById(getResources().getIdentifier(
				"eff_title_gplay", "id", getPackageName()));
	}

	private int getVelritoResId(String name) {
		// Resolves a string resource by name in the app package; getIdentifier returns 0 for an
		// unknown name.
		return getResources().getIdentifier(name, "string", getPackageName());
	}

	private int getVelritoResId(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	@SuppressWarnings("deprecation")
	public int getScreenHeight() {
		// Raw display size in pixels, read through the deprecated Display getters.
		return wm.getDefaultDisplay().getHeight();
	}

	@SuppressWarnings("deprecation")
	public int getScreenWidth() {
		return wm.getDefaultDisplay().getWidth();
	}

	private void setViewLayoutParams(View view, int Width, int Height) {// 根据屏幕视图大小控制控件宽高
		// Sets absolute pixel sizes; the view must already have layout params from the inflated
		// layout.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = Height;
		layoutParams.width = Width;
		view.setLayoutParams(layoutParams);
	}

	private void setFailMessage(String sku) {
		// Names already in the buffer are skipped. With inventorySize 3 and failures for A, B and
		// C, the counts seen are 1, 2 and 3, so the buffer grows to A, then A,B, and finally A,B,C
		// plus the fail suffix.
		if (!(supplementFailMessage.toString().contains(sku))) {
			if (getCurrentSupplementSize() < inventorySize) {
				supplementFailMessage.append(sku);
				supplementFailMessage.append(",");
			} else if ((getCurrentSupplementSize()) == inventorySize) {
				supplementFailMessage.append(sku);
				supplementFailMessage.append(getString(getVelritoResId("eff_supplement_fail")));
			}
		}
	}

	private String getProductName(String sku) {
		// Matches the SKU against the first seven entries of coin_skus in order; a null, blank or
		// unmatched SKU gives an empty string.
		if (sku == null || "".equals(sku.trim())) {
			return "";
		}
		if (sku.equals(coin_skus[0])) {
			return product_item[0];
		} else if (sku.equals(coin_skus[1])) {
			return product_item[1];
		} else if (sku.equals(coin_skus[2])) {
			return product_item[2];
		} else if (sku.equals(coin_skus[3])) {
			return product_item[3];
		} else if (sku.equals(coin_skus[4])) {
			return product_item[4];
		} else if (sku.equals(coin_skus[5])) {
			return product_item[5];
		} else if (sku.equals(coin_skus[6])) {
			return product_item[6];
		}
		return "";
	}

	private String getSkuPrice(String sku) {
		// Returns the price at the index of the matching SKU, or an empty string for a null, blank
		// or unknown SKU.
		if (sku == null || "".equals(sku.trim())) {
			return "";
		}
		for (int i = 0; i < coin_skus.length; i++) {
			if (sku.equals(coin_skus[i])) {
				return coin_price[i];
			}
		}
		return "";
	}

	private void setSupplementSuccessMessage(String sku) {
		// Appends the same way as setFailMessage but without the duplicate check, ending with the
		// success suffix.
		if (getCurrentSupplementSize() < inventorySize) {
			supplementSucceedMessage.append(sku);
			supplementSucceedMessage.append(",");
		} else if ((getCurrentSupplementSize()) == inventorySize) {
			supplementSucceedMessage.append(sku);
			supplementSucceedMessage.append(getString(getVelritoResId("eff_supplement_success")));
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		// Resizes the views for the new orientation and passes the new screen size to the adapter;
		// other orientation values leave the layout unchanged.
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandscape();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortrait();
		}
	};

	private void setLandscape() {
		setLandscapeParams();
		notifyAdapterDataSetChanged();
	}

	private void setLandscapeParams() {
		// On a 1920 by 1080 display the header is 1080/7 = 154 px tall, the body 1843 by 925 px,
		// label text 43.2 px, the close icon 72 px square and row spacing 12 px.
		setViewLayoutParams(headLayout, getScreenWidth(), getScreenHeight() / 7);
		setViewLayoutParams(headText, getScreenWidth(), getScreenHeight() / 7);
		setViewLayoutParams(payBodyLayout, getScreenWidth() * 96 / 100, getScreenHeight() * 6 / 7);
		roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight() * 0.04f);
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight() * 0.04f);
		promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight() * 0.04f);
		setViewLayoutByHeight(velritoClose, getScreenHeight() * 1 / 15);
		listView.setVerticalSpacing(getScreenHeight() / 90);
	}

	private void setPortrait() {
		setPortraitParams();
		notifyAdapterDataSetChanged();
	}

	private void setPortraitParams() {
		// On a 1080 by 1920 display the header is 192 px tall, the body 1036 by 1728 px, label
		// text 51.84 px, the close icon 72 px square and row spacing 12 px; promptText keeps its
		// current size.
		setViewLayoutParams(headLayout, getScreenWidth(), getScreenHeight() / 10);
		setViewLayoutParams(headText, getScreenWidth(), getScreenHeight() / 10);
		setViewLayoutParams(payBodyLayout, getScreenWidth() * 96 / 100, getScreenHeight() * 90 / 100);
		roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() * 0.048f);
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() * 0.048f);
		setViewLayoutByHeight(velritoClose, getScreenWidth() * 1 / 15);
		listView.setVerticalSpacing(getScreenWidth() / 90);
	}

	protected void setViewLayoutByHeight(View view, int height) {
		// Makes the view square, with height used for both sides.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = height;
		view.setLayoutParams(layoutParams);
	}

	private void notifyAdapterDataSetChanged() {
		// Creates the adapter when the grid has none yet; otherwise passes it the new screen size
		// and redraws.
		if (product_item != null && product_item.length > 0) {
			if (adapter == null) {
				adapter = new ObvaNiaAdapter_new(VelritoGooglePayActivity.this,
						product_item, money_item, getScreenHeight(), getScreenWidth());
				listView.setAdapter(adapter);
			} else {
				adapter.setScreenH(getScreenHeight());
				adapter.setScreenW(getScreenWidth());
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the dialog when it is still showing.
		dismissLoading();
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back closes the screen, and the event still goes to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	};

	private void alert(String message,
			DialogInterface.OnClickListener listener) {
		// Shows the message in the TextView taken from the eff_dialog_title layout; the neutral
		// eff_pay_ok button runs listener, and cancelling the dialog closes the activity.
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(getResources().getIdentifier("eff_dialog_title",
						"layout", this.getPackageName()), null, false);
		TextView text = (TextView) v.findViewById(getVelritoResId("eff_google_d_title", "id"));
		text.setText(message);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setView(text);
		b.setNeutralButton(getVelritoResId("eff_pay_ok"), listener);
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		b.create().show();
	}

	private void autoincrementsSuccess() {
		synchronized (this) {
			supplementSuccessSize++;
		}
	}

	private void autoincrementsFail() {
		synchronized (this) {
			currentFailtSize++;
		}
	}

	private void showToast(String message) {
		Toast.makeText(VelritoGooglePayActivity.this, message, Toast.LENGTH_LONG).show();
	}

	private void payFailHandle(String message) {
		// Common failure path: hides the loading dialog, then shows the message as a long toast.
		dismissLoading();
		showToast(message);
	}

	private void dismissLoading() {
		// Both dialog helpers do nothing while the activity is finishing, and showLoading does not
		// show the dialog a second time.
		if (mLoading != null && mLoading.isShowing() && !isFinishing()) {
			mLoading.dismiss();
		}
	}

	private void showLoading() {
		if (mLoading != null && !isFinishing() && !mLoading.isShowing()) {
			mLoading.show();
		}
	}

}
