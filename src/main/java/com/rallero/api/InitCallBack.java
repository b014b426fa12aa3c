package com.rallero.api;

/**
 * 初始化回调
 */
public interface InitCallBack {
    /**
     *  更新弹框关闭
     */
    void updateDialogClosed();

    /**
     *  初始化完成
     *  updateDialogShow 是否显示过更新弹框
     */
    void initFinished(boolean updateDialogShow);
}
