/*
 * Receives the first SkuDetails found, or a billing code and debug message.
 */
package com.weldeno.moduel.google;

import com.android.billingclient.api.SkuDetails;

public interface QueryProductCallBack {

    void success(SkuDetails skuDetails);

    void failed(int code, String error);
}
