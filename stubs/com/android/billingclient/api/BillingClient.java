// Stand-in for the Google Play billing client: answers from BillingTestStore (unpaid unless a test adds to it), results posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        MAIN.post(new Runnable() {
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Ignores feature and always answers OK; the Play Billing library answers
     * FEATURE_NOT_SUPPORTED for features the device lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = BillingTestStore.product(sku);
            if (details != null) {
                found.add(details);
            }
        }
        MAIN.post(new Runnable() {
            public void run() {
                // Unknown SKUs give ITEM_UNAVAILABLE with a null list here; the Play Billing
                // library answers OK with an empty list.
                if (found.isEmpty()) {
                    responseListener.onSkuDetailsResponse(
                            new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "item unavailable"), null);
                } else {
                    responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
                }
            }
        });
    }

    /**
     * Shows no purchase screen and skips the isReady check; the real client opens Google Play's
     * purchase flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        String sku = params.skuDetails.getSku();
        if (BillingTestStore.owns(sku)) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned");
            purchases = null;
        } else if (BillingTestStore.takeNextPurchase()) {
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(BillingTestStore.buy(context.getPackageName(), sku));
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled");
            purchases = null;
        }
        MAIN.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * skuType is ignored and every owned purchase is returned, whereas the real client filters by
     * type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), BillingTestStore.owned());
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        final BillingResult result = BillingTestStore.consume(token)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        MAIN.post(new Runnable() {
            public void run() {
                responseListener.onConsumeResponse(result, token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener responseListener) {
        final BillingResult result = BillingTestStore.acknowledge(params.purchaseToken)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        MAIN.post(new Runnable() {
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases(); the real builder throws
         * IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
