// Stand-in for a Google Play billing purchase: fields read from its purchase JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private final String developerPayload;
    boolean acknowledged;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.originalJson = json;
        this.signature = signature;
        sku = object.optString("productId");
        purchaseToken = object.optString("purchaseToken");
        // The raw JSON value is stored as it stands, unlike the real class, which reports a JSON
        // state of 4 as PENDING and any other value as PURCHASED.
        purchaseState = object.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        // A missing field gives false here, while the real class defaults it to true.
        acknowledged = object.optBoolean("acknowledged");
        developerPayload = object.optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase" + originalJson;
    }

    public static class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
