/*
 * Exchanges the current user's stored auto token for a new session token in one synchronous
 * request. It returns true only when the server answers 200 with a non-empty token, which is then
 * stored in SdkSession.
 */
package com.weldeno.moduel.game;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.login.LoginUserInfo;

import org.json.JSONObject;

/**
 * token失效时用保存的auto token同步换取新token（不可在主线程调用）
 */
public class TokenRefresh {

    public static boolean tokenRefreshSync() {
        SdkSession session = SdkSession.getInstance();
        String userId = session.getCurrentUserId();
        // With no current user, or no saved auto token, there is nothing to exchange, so the
        // method gives up before sending any request.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        LoginUserInfo user = UserDBHelper.getUser(session.getAppContext(), userId);
        if (user == null || TextUtils.isEmpty(user.autoToken)) {
            return false;
        }
        Params params = new Params();
        params.setPassportUrl("user/refreshToken");
        params.setKV("ui", userId);
        params.setKV("at", user.autoToken);
        RequestSyncResult<JSONObject> result = HttpClient.postSyncJson(params);
        // Any other code, a null body or a missing token field leaves the old token in place and
        // returns false.
        if (result.code == 200 && result.data != null) {
            String token = result.data.optString("token");
            if (!TextUtils.isEmpty(token)) {
                session.setToken(token);
                return true;
            }
        }
        return false;
    }
}
