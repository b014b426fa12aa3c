/*
 * Static entry points that forward game events to GameRequestApi and report to the game's
 * callbacks. enterGame stores the server's "si", "ri" and "ssid" values in the session's GameInfo,
 * creating it if missing. It then calls AdjustMgr.createRole when isCreateRole is set, and finally
 * callBack.success. levelUp only relays success or failure.
 */
package com.weldeno.moduel.game;

import android.app.Activity;

import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.utils.LogUtil;
import com.rallero.api.EnterGameCallBack;
import com.rallero.api.GameCallBack;

import java.util.Map;

public class GameHelper {
    private static final String TAG = "GameHelper";

    public static void enterGame(Activity activity, final EnterGameCallBack callBack, final boolean isCreateRole) {
        GameRequestApi.enterGame(new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                SdkSession session = SdkSession.getInstance();
                GameInfo gameInfo = session.getGameInfo();
                // A new GameInfo is stored in the session, so later readers find one after the
                // first successful entry.
                if (gameInfo == null) {
                    gameInfo = new GameInfo();
                    session.setGameInfo(gameInfo);
                }
                // A null map leaves earlier values in place; a missing key sets its field to null.
                if (data != null) {
                    gameInfo.serverId = data.get("si");
                    gameInfo.sdkRoleId = data.get("ri");
                    gameInfo.sdkSessionId = data.get("ssid");
                }
                if (isCreateRole) {
                    AdjustMgr.getInstance().createRole();
                }
                if (callBack != null) {
                    callBack.success();
                }
            }

            @Override
            public void failed(int code, String msg) {
                // A failure is only logged; callBack receives no call.
                LogUtil.errorLog(TAG, "enterGame failed:" + code + ", " + msg);
            }
        });
    }

    public static void levelUp(final GameCallBack callBack) {
        GameRequestApi.levelUp(new IRequestListener<String>() {
            @Override
            public void success(String result) {
                if (callBack != null) {
                    callBack.success();
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (callBack != null) {
                    // Only the message is passed on; the numeric code is dropped.
                    callBack.failed(msg);
                }
            }
        });
    }
}
