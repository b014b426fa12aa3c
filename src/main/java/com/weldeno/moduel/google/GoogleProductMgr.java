/*
 * Wraps one shared Play Billing client to look up an in-app product, launch its purchase, then
 * consume each bought item and have the server verify it. Every billing action goes through
 * executeServiceRequest, which runs it at once when the connected flag is set or else connects
 * first and runs it only on setup success. Purchase updates in onPurchasesUpdated and the
 * owned-item scan after init both feed handlePurchase, whose successful consume starts server
 * verification; a failed verification shows a retry or cancel dialog. The activity, client,
 * connected flag and pay listener are static, so initBillingClient must run first to set the
 * activity, and each launch replaces the listener that later results go to.
 */
package com.weldeno.moduel.google;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.VerifyOrderErrorDialog;
import com.weldeno.moduel.account.UserRequestApi;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleProductMgr implements PurchasesUpdatedListener {

    private static final String TAG = GoogleProductMgr.class.getSimpleName();

    /**
     * Type codes for confirmPurchase: in-app items are consumed, subscription items are
     * acknowledged.
     */
    private static final int PRODUCT_INAPP = 1;
    private static final int PRODUCT_SUBS = 2;

    /**
     * Set only by initBillingClient; used to rebuild the client and as the host for the loading
     * and error dialogs.
     */
    private static Activity mActivity;
    private VerifyOrderErrorDialog errorDialog;
    private static BillingClient mBillingClient;
    /**
     * True only after a setup result of OK and false after a disconnect; executeServiceRequest
     * trusts this flag instead of asking the client whether it is ready.
     */
    private static boolean isClientConnect;
    /**
     * Replaced on each launchGoogleFlow; consume and verify results, including those from
     * purchases found by the startup scan, are reported to whichever listener is current, or to
     * none before the first launch.
     */
    private static PayListener mPayListener;
    private static volatile GoogleProductMgr instance;

    private GoogleProductMgr() {

    }

    /**
     * Double-checked locking on the volatile field, so at most one instance is built and other
     * threads see it fully constructed.
     */
    public static GoogleProductMgr getInstance() {
        if (null == instance) {
            synchronized (GoogleProductMgr.class) {
                if (null == instance) {
                    instance = new GoogleProductMgr();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化BillingClient
     */
    public void initBillingClient(Activity activity) {
        mActivity = activity;
        // The client is built once and reused; this object is its purchases listener, so every
        // purchase update lands in onPurchasesUpdated, and pending purchases are enabled so the
        // PENDING state can reach handlePurchase.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        }

        // Once connected, scans owned in-app items so purchases left unconsumed from earlier
        // sessions get consumed and verified.
        startClientConnect(new Runnable() {
            public void run() {
                queryPurchases();
            }
        });
    }

    /**
     * 启动链接
     *
     * @param runnable
     */
    private void startClientConnect(final Runnable runnable) {
        // Rebuilds the client after destroyClient dropped it, using the activity from the last
        // init.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        }

        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // The queued action runs only on OK; on any other code it is dropped, so a caller
                // such as launchGoogleFlow gets no payFail for a failed connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtil.debugLog(TAG, "google service connect success");
                    isClientConnect = true;
                    runnable.run();
                }else {
                    LogUtil.debugLog(TAG, "google service connect failed__:"+billingResult.getResponseCode()+";;;"+billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.debugLog(TAG, "google service disconnect");
                // Clearing the flag makes the next executeServiceRequest reconnect before running
                // its action.
                isClientConnect = false;
            }
        });
    }

    /**
     * 销毁client
     */
    public void destroyClient() {
        // The client is ended and dropped only when ready. startClientConnect rebuilds it
        // whenever the field is null.
        if (mBillingClient != null) {
            if (mBillingClient.isReady()) {
                mBillingClient.endConnection();
                mBillingClient = null;
            }
        }
    }

    /**
     * Runs the action right away when the flag says connected, otherwise defers it to the
     * setup-success callback of a new connection.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (isClientConnect) {
           runnable.run();
        } else {
            startClientConnect(runnable);
        }
    }

    /**
     * Looks up one product id as an in-app item and reports the result to queryCallBack.
     */
    public void getProductInfo(final Activity activity, final String productId, final QueryProductCallBack queryCallBack) {

        LogUtil.debugLog("获取google内购商品信息");

        executeServiceRequest(new Runnable() {
            public void run() {
                queryPurchases(productId, queryCallBack);
            }
        });
    }

    public void launchGoogleFlow(final Activity activity, final SkuDetails skuDetails, final PayListener payListener) {
        // Stored before connecting so the later purchase result, which arrives through
        // onPurchasesUpdated rather than here, can reach this listener.
        mPayListener = payListener;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (mBillingClient != null) {

                    // Feature support check gates the purchase flow
                    int responseCode = mBillingClient.isFeatureSupported("inAppItemsOnVr").getResponseCode();
                    String responseMsg = mBillingClient.isFeatureSupported("inAppItemsOnVr").getDebugMessage();

                    // Any code other than OK from the feature check is reported through payFail
                    // and no purchase flow starts.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        LogUtil.debugLog(TAG, "device is Support");
                        BillingFlowParams billingFlowParams =
                                BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                        // Only a failure to open the flow is reported here; the purchase outcome
                        // comes later in onPurchasesUpdated.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            if (payListener != null) {
                                payListener.payFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    } else {
                        if (payListener != null) {
                            payListener.payFail(responseCode, responseMsg);
                        }
                    }
                }
            }
        });
    }

    /**
     * 查询商品信息
     */
    private void queryPurchases(final String productId, final QueryProductCallBack callBack) {
        LogUtil.debugLog(TAG, "__google查询商品id__:"+productId+";;;");
        if (mBillingClient != null) {
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            // The query always holds a single id and uses the in-app type.
            List<String> productList = new ArrayList<>();
            productList.add(productId);
            builder.setSkusList(productList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // An OK response with a null or empty list calls neither success nor
                        // failed.
                        if (callBack != null && skuDetailsList != null && skuDetailsList.size() > 0) {
                                LogUtil.debugLog(TAG, "__google查询商品结果__:"+billingResult.getResponseCode()+";;;"+skuDetailsList.get(0).getOriginalJson());
                            // Only the first returned entry is passed on.
                            callBack.success(skuDetailsList.get(0));
                        }
                    } else {
                        if (callBack != null) {
                            callBack.failed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        LogUtil.debugLog(TAG, "onPurchasesUpdated_____:"+billingResult.getResponseCode()+";;"+purchases);

        int responseCode = billingResult.getResponseCode();
        // OK with a list sends each purchase to handlePurchase; OK with a null list reports
        // PURCHASES_ID_EMPTY.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }else{
                if (mPayListener != null) {
                    mPayListener.payFail(PayListener.PURCHASES_ID_EMPTY, "purchases is null");
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The item is still owned, so the owned-item scan consumes and verifies it, which lets
            // it be bought again.
            queryPurchases();
        } else {
            // Every other code, user cancellation included, goes to payFail as the raw billing
            // code and debug message.
            if (mPayListener != null) {
                mPayListener.payFail(responseCode, billingResult.getDebugMessage());
            }
        }
    }

    /**
     * A purchased item that is not yet acknowledged is consumed as in-app; acknowledged purchased
     * items and pending ones are only logged.
     */
    void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogUtil.debugLog(TAG, "handlePurchase_PURCHASED");
            if (!purchase.isAcknowledged()) {
                confirmPurchase(PRODUCT_INAPP, purchase);
            }
        }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            LogUtil.debugLog(TAG,"handlePurchase_PENDING");
        }
    }

    /**
     * 查询google未消耗商品
     *
     */
    private void queryPurchases() {
        executeServiceRequest(new Runnable() {
            public void run() {
                if (mBillingClient != null) {
                    //查询没有消耗的商品
                    Purchase.PurchasesResult purchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> purchaseList = purchaseResult.getPurchasesList();
                        LogUtil.debugLog(TAG, "queryPurchases List:"+purchaseList.size());
                        // Each owned item is passed to handlePurchase, so only unacknowledged
                        // purchased ones get consumed.
                        if (purchaseList != null && purchaseList.size() > 0) {
                            for (int i = 0; i < purchaseList.size(); i++) {
                                LogUtil.debugLog(TAG, "queryPurchases Info:"+purchaseList.get(i).getOriginalJson());
                                handlePurchase(purchaseList.get(i));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 消耗商品
     */
    private void confirmPurchase(int productType, final Purchase purchase) {

        LogUtil.debugLog(TAG, "confirmPurchase:"+productType+";;;;"+purchase.getOriginalJson());

        if (productType == PRODUCT_INAPP) {

            if (mBillingClient != null) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .setDeveloperPayload(purchase.getDeveloperPayload()).build();

                // The loading dialog stays up on a successful consume, since verifyPayOrder keeps
                // it until the server answers; on a failed consume it is stopped below.
                LoadingDialog.start(mActivity);

                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {

                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        LogUtil.debugLog(TAG,"ConsumeParams_confirm:"+billingResult.getResponseCode()+";;"+billingResult.getDebugMessage()+";;"+purchaseToken);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<Purchase> purchaseList = new ArrayList<>();
                            purchaseList.add(purchase);
                            // Verification starts only after the consume succeeds; the single
                            // purchase is wrapped in a list because the request takes a list.
                            verifyPayOrder(purchaseList, mPayListener);
                        } else {
                            LoadingDialog.stop();
                            if (mPayListener != null) {
                                mPayListener.payFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    }
                });
            }
        } else if (productType == PRODUCT_SUBS) {

            if (mBillingClient != null) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .setDeveloperPayload(purchase.getDeveloperPayload())
                                .build();

                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {

                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                    }
                });
            }
        }
    }

    /**
     * 校验订单
     *
     * @param purchaseList
     * @param payListener
     */
    private void verifyPayOrder(final List<Purchase> purchaseList, final PayListener payListener) {
        LoadingDialog.start(mActivity);
        UserRequestApi.verifyPayOrder(purchaseList, new IRequestListener<JSONArray>() {
            @Override
            public void success(JSONArray result) {
                LoadingDialog.stop();
                LogUtil.debugLog(TAG, "verify_order_success");
                if (payListener != null) {
                    // paySuccess gets the order key kept in shared preferences under
                    // Muu_Order_key, or an empty string if none is stored, not the server result.
                    payListener.paySuccess(SpUtil.getString(SdkSession.getInstance().getAppContext(), "Muu_Order_key", ""));
                }

                // Each entry with status "1" reports its price and unit to AdjustMgr.recharge,
                // e.g. status "1", price "0.99", unit "USD" gives recharge(0.99f, "USD"); a
                // missing key throws JSONException, which ends the loop after paySuccess was
                // already called.
                try {
                    if (result != null && result.length() > 0) {
                        for (int i=0; i<result.length(); i++) {

                            JSONObject jsonObject = result.getJSONObject(i);
                            String status = jsonObject.getString("status");
                            String currency = jsonObject.getString("unit");

                            if (TextUtils.equals("1", status)) {
                                AdjustMgr.getInstance().recharge(Float.valueOf(jsonObject.getString("price")),currency);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.debugLog(TAG, "verify_order__:"+e.getMessage());
                    e.printStackTrace();
                }


            }

            @Override
            public void failed(final int code, final String error) {
                LoadingDialog.stop();
                LogUtil.debugLog(TAG, "verify_order_failed:"+code+";;"+error);
                // On failure the user chooses: retry reruns the whole verification with the same
                // list and listener, with no limit on attempts, and cancel reports the server code
                // through payFail.
                retryVerify(code, error, payListener, new Runnable() {
                    public void run() {
                        verifyPayOrder(purchaseList, payListener);
                    }
                });
            }
        });
    }

    /**
     * 重试校验订单
     * @param code
     * @param error
     * @param payListener
     * @param retryAction
     */
    private void retryVerify(final int code, final String error, final PayListener payListener, final Runnable retryAction) {
        // The field holds the latest dialog, and both buttons dismiss it through that field before
        // acting.
        errorDialog = new VerifyOrderErrorDialog(mActivity, new VerifyOrderErrorDialog.OnVerifyOrderClickListener() {

            @Override
            public void cancel() {
                errorDialog.dismiss();
                if (payListener != null) {
                    payListener.payFail(code, error);
                }
            }

            @Override
            public void retry() {
                errorDialog.dismiss();
                if (retryAction != null) {
                    retryAction.run();
                }
            }
        });
        errorDialog.show();
    }
}
