package com.velrito.trade.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google play 应用内支付(In-app Billing 第3版)的工具类: 绑定google play的支付服务,
 * 查询商品和已购买的商品, 发起购买, 消耗商品。
 * 异步操作一个接一个执行, 结果在主线程回调。不做签名验证(由服务器验证)。
 */
public class ObvaNiaUtil {
    /**
     * Also names the worker thread.
     */
    private static final String TAG = "ObvaNiaUtil";

    // 支付服务的响应码
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // 本工具类自己的错误码
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Every call asks for billing API 3. Setup fails if the service does not support it for in-app
     * items.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * The bind intent is limited to this package, so only its billing service is bound.
     */
    private static final String VENDING_PACKAGE = "com.android.vending";

    // Bundle 和 Intent 里的键
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private Context mContext;
    private ServiceConnection mServiceConn;
    /**
     * Written by the connection callbacks on the main thread and read on the worker thread.
     * volatile makes a disconnect visible there.
     */
    private volatile IInAppBillingService mService;
    private boolean mDebugLog = false;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    // 异步操作在这一个线程上依次执行, 空闲30秒后线程结束
    private ThreadPoolExecutor mAsyncExecutor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, TAG);
                    t.setDaemon(true);
                    return t;
                }
            });

    // 正在进行的购买
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(ObvaNiaResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(ObvaNiaResult result, VelritoInventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(ObvaNiaResult result, VelritoPurchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(VelritoPurchase purchase, ObvaNiaResult result, String code);
    }

    /**
     * No work is done here. startSetup must connect before any other call, or service() throws.
     */
    public ObvaNiaUtil(Context ctx) {
        mContext = ctx;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * 绑定支付服务并检查是否支持第3版的应用内支付; 结果在主线程回调
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Until the service reconnects, later calls fail through service() with
                // RemoteException.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                // asInterface gives null for a null binder.
                if (mService == null) {
                    listener.onIabSetupFinished(new ObvaNiaResult(
                            BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service is not usable from this process."));
                    return;
                }
                try {
                    int response = mService.isBillingSupported(API_VERSION,
                            mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new ObvaNiaResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new ObvaNiaResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new ObvaNiaResult(BILLING_RESPONSE_RESULT_OK,
                        "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(VENDING_PACKAGE);
        // If no service answers the intent, or bindService returns false, the listener is told at
        // once. Otherwise it is told later, from onServiceConnected.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new ObvaNiaResult(
                    BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * 查询商品详情, 返回每个商品详情的JSON字符串; 查询失败时返回空列表
     */
    public List<String> getAllSkuDetail(List<String> skus) throws RemoteException {
        // Blocks on the service, and throws RemoteException when it is not connected.
        List<String> details = new ArrayList<String>();
        Bundle query = new Bundle();
        // Copied into an ArrayList because the Bundle only stores that type.
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
        Bundle skuDetails = service().getSkuDetails(API_VERSION, mContext.getPackageName(),
                ITEM_TYPE_INAPP, query);
        int response = getResponseCode(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logError("getSkuDetails() failed: " + response);
            // A failed response gives an empty list, the same as a response with no details.
            return details;
        }
        List<String> list = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (list != null) {
            details.addAll(list);
        }
        return details;
    }

    /**
     * 查询已购买(未消耗)的商品; querySkuDetails 时也查询这些商品和 moreItemSkus 的详情。
     * 只卖一次性商品, 不查询订阅(moreSubsSkus 不用)。会阻塞, 不要在主线程调用。
     */
    public VelritoInventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus) throws ObvaNiaException {
        VelritoInventory inv = new VelritoInventory();
        try {
            queryPurchases(inv);
            if (querySkuDetails) {
                List<String> skus = inv.getAllOwnedSkus();
                if (moreItemSkus != null) {
                    for (String sku : moreItemSkus) {
                        // Duplicates are skipped, so each sku is asked for once.
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                // No call is made when there is nothing to ask about.
                if (!skus.isEmpty()) {
                    for (String json : getAllSkuDetail(skus)) {
                        // Details are keyed by their productId.
                        inv.addSkuDetail(new JSONObject(json).optString("productId"), json);
                    }
                }
            }
        } catch (RemoteException e) {
            // This also covers a disconnected service, so callers see -1001 then.
            throw new ObvaNiaException(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new ObvaNiaException(IABHELPER_BAD_RESPONSE,
                    "Error parsing JSON response while refreshing inventory.");
        }
        return inv;
    }

    /**
     * The listener gets either an inventory with OK, or null with the failure, on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mAsyncExecutor.execute(new Runnable() {
            public void run() {
                ObvaNiaResult result = new ObvaNiaResult(BILLING_RESPONSE_RESULT_OK,
                        "Inventory refresh successful.");
                VelritoInventory inv = null;
                try {
                    inv = queryInventory(true, null, null);
                } catch (ObvaNiaException e) {
                    result = e.getResult();
                }
                final ObvaNiaResult fResult = result;
                final VelritoInventory fInv = inv;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(fResult, fInv);
                    }
                });
            }
        });
    }

    /**
     * 发起购买: 取得google的购买界面并以 requestCode 启动, 结果经 handleActivityResult 回来。
     * extraData 作为 developerPayload 随订单返回。
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Constructing buy intent for " + sku);
        // Failures before the purchase screen opens reach the listener at once, on the calling
        // thread.
        try {
            Bundle buyIntentBundle = service().getBuyIntent(API_VERSION,
                    mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("Unable to buy item, error response: " + response);
                listener.onIabPurchaseFinished(new ObvaNiaResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored only after the buy intent is OK, so a refused item never leaves a listener
            // waiting for handleActivityResult.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so a late result with this requestCode is not taken for this purchase.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        } catch (RemoteException e) {
            // Thrown before the listener was stored, so there is nothing to clear.
            listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * 把购买界面的结果交给购买的回调; 不是这次购买的结果时返回false
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches only while a purchase is pending. The listener is taken first, so each purchase
        // is answered once.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // Cancel is checked before data, since a canceled flow may return no data.
        if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled.");
            listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_USER_CANCELLED,
                    "User canceled."), null);
            return true;
        }
        if (data == null) {
            logError("Null data in IAB activity result.");
            listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_BAD_RESPONSE,
                    "Null data in IAB result"), null);
            return true;
        }
        // getExtras may be null; getResponseCode then gives -1002.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Both the activity result and the service response must be OK.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Purchase data: " + purchaseData);
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_BAD_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            VelritoPurchase purchase;
            try {
                purchase = new VelritoPurchase(purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new ObvaNiaResult(BILLING_RESPONSE_RESULT_OK,
                    "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            logDebug("Result code was OK but response code is " + responseCode);
            listener.onIabPurchaseFinished(new ObvaNiaResult(responseCode,
                    "Problem purchasing item."), null);
        } else {
            // Neither RESULT_OK nor RESULT_CANCELED.
            logError("Unknown purchase result code " + resultCode);
            listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * 异步消耗商品; code 原样交给回调
     */
    public void consumeAsync(final VelritoPurchase purchase,
            final OnConsumeFinishedListener listener, final String code) {
        // Queued behind any running query, so a consume never overlaps an inventory refresh.
        mAsyncExecutor.execute(new Runnable() {
            public void run() {
                ObvaNiaResult result = new ObvaNiaResult(BILLING_RESPONSE_RESULT_OK,
                        "Successful consume of sku " + purchase.getSku());
                try {
                    consume(purchase);
                } catch (ObvaNiaException e) {
                    result = e.getResult();
                }
                final ObvaNiaResult fResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, fResult, code);
                    }
                });
            }
        });
    }

    private void consume(VelritoPurchase purchase) throws ObvaNiaException {
        String token = purchase.getToken();
        // An empty token fails with -1007 before the service is called.
        if (TextUtils.isEmpty(token)) {
            throw new ObvaNiaException(IABHELPER_MISSING_TOKEN,
                    "Purchase is missing token for sku: " + purchase.getSku());
        }
        try {
            logDebug("Consuming sku: " + purchase.getSku());
            int response = service().consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new ObvaNiaException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new ObvaNiaException(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while consuming sku " + purchase.getSku());
        }
    }

    private void queryPurchases(VelritoInventory inv) throws RemoteException, JSONException,
            ObvaNiaException {
        // Follows continuation tokens until none is returned. Each page goes into inv, so a
        // failing page throws after the earlier pages were added.
        String continueToken = null;
        do {
            Bundle owned = service().getPurchases(API_VERSION, mContext.getPackageName(),
                    ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new ObvaNiaException(response, "Error refreshing inventory (querying owned items).");
            }
            List<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            List<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (purchaseDataList == null || signatureList == null) {
                throw new ObvaNiaException(IABHELPER_BAD_RESPONSE,
                        "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            // Data and signatures are paired by index.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                inv.addPurchase(new VelritoPurchase(purchaseDataList.get(i), signatureList.get(i)));
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
    }

    private IInAppBillingService service() throws RemoteException {
        // The volatile field is read once, so the null check and the return see the same value.
        IInAppBillingService service = mService;
        if (service == null) {
            throw new RemoteException("Billing service is not connected.");
        }
        return service;
    }

    // 没有响应码时算作成功
    private int getResponseCode(Bundle b) {
        // A missing Bundle is a bad response, unlike a missing code.
        if (b == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object o = b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return ((Integer) o).intValue();
        } else if (o instanceof Long) {
            // A code sent as a Long is narrowed to int.
            return (int) ((Long) o).longValue();
        }
        logError("Unexpected type for response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Debug lines need both enableDebugLogging(true) and VelritoLog's development mode.
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            VelritoLog.i(TAG, msg);
        }
    }

    /**
     * Errors skip mDebugLog but still need development mode.
     */
    private void logError(String msg) {
        VelritoLog.e(TAG, "In-app billing error: " + msg);
    }
}
