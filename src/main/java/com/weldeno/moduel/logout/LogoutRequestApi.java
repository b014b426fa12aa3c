/*
 * Two token-bearing reports to the passport server. logout relays the reply to an optional
 * listener and logs failures. exit also sends the game info but only logs the outcome, so its
 * caller learns nothing.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.utils.LogUtil;

public class LogoutRequestApi {
    private static final String TAG = "LogoutRequestApi";

    /**
     * <p>登出账号</p>
     * @param listener 可为null
     */
    public static void logout(Activity activity, final IRequestListener<String> listener) {
        // Unlike exit, no game info is attached here, only the token.
        Params params = new Params();
        params.setPassportUrl("login/logout");
        params.setTokenID();
        // The wrapper lets a null caller listener through and still logs every failure.
        HttpClient.postGetString(params, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                if (listener != null) {
                    listener.success(result);
                }
            }

            @Override
            public void failed(int code, String msg) {
                LogUtil.errorLog(TAG, "logout failed:" + code + ", " + msg);
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }
        });
    }

    /**
     * <p>退出游戏上报</p>
     */
    public static void exit() {
        Params params = new Params();
        params.setPassportUrl("game/exit");
        params.setTokenID();
        params.setGameInfo();
        // The reply is only logged, at debug level on success, which LogUtil drops unless debug
        // was enabled.
        HttpClient.postGetString(params, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                LogUtil.debugLog(TAG, "exit reported");
            }

            @Override
            public void failed(int code, String msg) {
                LogUtil.errorLog(TAG, "exit failed:" + code + ", " + msg);
            }
        });
    }
}
