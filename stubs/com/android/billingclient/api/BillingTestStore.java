// Stand-in for the Play store behind the billing client: knows no product and sells nothing until a test's own call says so.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingTestStore {

    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static final Map<String, Purchase> ownedByToken = new LinkedHashMap<>();
    private static boolean completeNext;

    public static synchronized void addProduct(String sku, long priceMicros, String currency) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("price_amount_micros", priceMicros);
            json.put("price_currency_code", currency);
            products.put(sku, new SkuDetails(json.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void completeNextPurchase() {
        completeNext = true;
    }

    public static synchronized void reset() {
        products.clear();
        ownedByToken.clear();
        completeNext = false;
    }

    static synchronized SkuDetails product(String sku) {
        return products.get(sku);
    }

    static synchronized boolean takeNextPurchase() {
        boolean complete = completeNext;
        completeNext = false;
        return complete;
    }

    static synchronized boolean owns(String sku) {
        for (Purchase purchase : ownedByToken.values()) {
            if (purchase.sku.equals(sku)) {
                return true;
            }
        }
        return false;
    }

    static synchronized Purchase buy(String packageName, String sku) {
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "TEST." + token.substring(0, 8));
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            // Purchases here are always PURCHASED, whereas Google Play can also report them as
            // PENDING.
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", token);
            json.put("acknowledged", false);
            // The signature is a fixed string, unlike Google Play, which signs each purchase JSON
            // with the app's private key.
            Purchase purchase = new Purchase(json.toString(), "test-store-signature");
            ownedByToken.put(token, purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized List<Purchase> owned() {
        return new ArrayList<>(ownedByToken.values());
    }

    static synchronized boolean consume(String token) {
        return ownedByToken.remove(token) != null;
    }

    static synchronized boolean acknowledge(String token) {
        Purchase purchase = ownedByToken.get(token);
        if (purchase == null) {
            return false;
        }
        purchase.acknowledged = true;
        return true;
    }
}
