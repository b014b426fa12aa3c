/*
 * GameHelper.levelUp reports here: success, or failed with only the server message.
 */
package com.rallero.api;

/**
 * 游戏上报回调
 */
public interface GameCallBack {
    void success();

    void failed(String msg);
}
