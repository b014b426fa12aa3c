/*
 * Three static reports that each build a Params with a passport path, the token and the game info,
 * then post it through HttpClient and pass the reply to the caller's listener. enterGame expects a
 * map reply, while levelUp and rigsterServer expect a string.
 */
package com.weldeno.moduel.game;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;

import java.util.Map;

public class GameRequestApi {

    /**
     * <p>进入游戏上报</p>
     */
    public static void enterGame(IRequestListener<Map<String, String>> listener) {
        Params params = new Params();
        params.setPassportUrl("game/enterGame");
        params.setTokenID();
        params.setGameInfo();
        HttpClient.postGetMap(params, listener);
    }

    /**
     * <p>角色升级上报</p>
     */
    public static void levelUp(IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("game/levelUp");
        params.setTokenID();
        params.setGameInfo();
        HttpClient.postGetString(params, listener);
    }

    /**
     * <p>注册游戏服</p>
     * @param serverId   服务器ID
     * @param serverName 服务器名称
     */
    public static void rigsterServer(String serverId, String serverName, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("game/registerServer");
        params.setTokenID();
        params.setGameInfo();
        // The server id and name go under the keys ps and pn, in addition to the game info already
        // set.
        params.setKV("ps", serverId);
        params.setKV("pn", serverName);
        HttpClient.postGetString(params, listener);
    }
}
