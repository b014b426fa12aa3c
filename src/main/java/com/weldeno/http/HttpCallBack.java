/*
 * Turns an xUtils string response into a typed call on the listener. onSuccess reads the JSON
 * status code and message through JsonUtil and, only on 200, asks the subclass's parse for the
 * data. A token-invalid code starts refreshTokenAndResend, which resends the same Params with this
 * same callback. Any other code goes to listener.failed with the server message. Local failures
 * use negative codes: -2 for a transport error, -3 for an empty body, -4 for unreadable JSON and
 * -5 for a failed refresh.
 */
package com.weldeno.http;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.weldeno.moduel.game.TokenRefresh;
import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import meng52.MainHandler;

/**
 * Shared part of the async callbacks: reads the server answer the way HttpClient.postSyncJson does
 * and hands the parsed "data" to the listener.
 */
abstract class HttpCallBack<T> extends RequestCallBack<String> {
    private static final String TAG = HttpCallBack.class.getSimpleName();
    /**
     * Kept for logging the URL and for rebuilding the request after a token refresh.
     */
    private final Params params;
    private final IRequestListener<T> listener;

    HttpCallBack(Params params, IRequestListener<T> listener) {
        this.params = params;
        this.listener = listener;
    }

    /**
     * Called only for code 200 and inside the try, so a JSONException here is reported as -4
     * rather than thrown.
     */
    abstract T parse(JSONObject json) throws JSONException;

    @Override
    public void onSuccess(ResponseInfo<String> info) {
        String result = info.result;
        LogUtil.debugLog(TAG, "onSuccess: url_" + params.getUrl() + ", result_" + result);
        // A null or empty body gives -3 before any parsing.
        if (TextUtils.isEmpty(result)) {
            listener.failed(-3, "Lỗi không rõ");
            return;
        }
        int code;
        String msg;
        // Stays null unless the code is 200, and listener.success runs only in that case.
        T data = null;
        try {
            JSONObject json = new JSONObject(result);
            code = JsonUtil.getStatusCode(json);
            msg = JsonUtil.getServerMsg(json);
            if (code == 200) {
                data = parse(json);
            }
        } catch (JSONException e) {
            LogUtil.errorLog(TAG, "onSuccess: JSONException_" + e.getMessage() + ", result_" + result);
            listener.failed(-4, "Lỗi không rõ");
            return;
        }
        // Example: a status of 1001 skips parse, then HttpConsts.isTokenInvalid matches 1001, so
        // the request is refreshed and resent instead of failing.
        if (code == 200) {
            listener.success(data);
        } else if (HttpConsts.isTokenInvalid(code, msg)) {
            refreshTokenAndResend(msg);
        } else {
            listener.failed(code, msg);
        }
    }

    @Override
    public void onFailure(HttpException e, String msg) {
        LogUtil.errorLog(TAG, "onFailure: url_" + params.getUrl() + ", msg_" + msg);
        listener.failed(-2, HttpClient.getExceptionMsg(e, msg));
    }

    private void refreshTokenAndResend(final String msg) {
        // tokenRefreshSync returns its outcome directly, so it runs on a new thread instead of the
        // thread that delivered onSuccess.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TokenRefresh.tokenRefreshSync()) {
                    // params is updated through setTokenID and clearSn before its data is turned
                    // into request params again, so the resend carries the values these set.
                    params.setTokenID();
                    params.clearSn();
                    // Passing this callback means the answer goes through onSuccess again; a
                    // second token-invalid code would start another refresh.
                    new HttpUtils(params.getTimeOut()).send(HttpMethod.POST, params.getUrl(),
                            HttpClient.getRequestParams(params.getData()), HttpCallBack.this);
                } else {
                    // The -5 failure is posted through MainHandler and carries the server message
                    // from the first answer.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.failed(-5, msg);
                        }
                    });
                }
            }
        }).start();
    }
}
