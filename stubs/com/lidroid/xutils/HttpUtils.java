// Stand-in for the xUtils HTTP client: form requests handed to okhttp3, async results posted to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private final OkHttpClient client;

    public HttpUtils(int timeoutMs) {
        client = BASE_CLIENT.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * This returns nothing, while xUtils returns a handler for cancelling the request. Transport
     * failures and non-2xx answers both reach onFailure, and every result, failures included, is
     * posted to the main looper rather than run on the okhttp3 thread.
     */
    public void send(HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(buildRequest(method, url, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    public void run() {
                        callBack.onFailure(new HttpException(e), e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                handler.post(new Runnable() {
                    public void run() {
                        if (code >= 200 && code < 300) {
                            callBack.onSuccess(new ResponseInfo<String>(code, body));
                        } else {
                            callBack.onFailure(statusException(code), body);
                        }
                    }
                });
            }
        });
    }

    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        Response response;
        try {
            response = client.newCall(buildRequest(method, url, params)).execute();
        } catch (IOException e) {
            throw new HttpException(e);
        }
        if (!response.isSuccessful()) {
            response.close();
            throw statusException(response.code());
        }
        return new ResponseStream(response);
    }

    private static HttpException statusException(int code) {
        return new HttpException(new IOException("HTTP status " + code));
    }

    private static Request buildRequest(HttpMethod method, String url, RequestParams params) {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == HttpMethod.POST) {
            builder.post(params.getBody());
        }
        return builder.build();
    }
}
