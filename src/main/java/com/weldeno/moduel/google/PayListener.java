/*
 * Receives purchase results: paySuccess with the stored order key, payFail with a billing or
 * server code.
 */
package com.weldeno.moduel.google;

public interface PayListener {

    int PURCHASES_ID_EMPTY = 30001;//消费id为空

    int NETWORK_ERROR = 30004;//网络错误

    void paySuccess(String result);
    void payFail(int code, String error);
}
