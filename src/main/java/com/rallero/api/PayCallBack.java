/*
 * Payment outcome: success carries an order id, failure a numeric code and message.
 */
package com.rallero.api;

/**
 * 支付回调
 */
public interface PayCallBack {
    void success(String orderId);

    void failed(int code, String msg);
}
