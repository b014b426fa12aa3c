// Stand-in for Google Play billing product details: fields read from the product JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * This reads only price_amount_micros, while the real class prefers original_price_micros when
     * that field is present.
     */
    public long getOriginalPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }
}
