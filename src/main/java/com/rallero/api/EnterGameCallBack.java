/*
 * GameHelper.enterGame calls success once the server's game session data is stored.
 */
package com.rallero.api;

/**
 * 进入游戏回调
 */
public interface EnterGameCallBack {
    void success();

    void exit();
}
