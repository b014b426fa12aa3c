package com.rallero.api;

/**
 * 登录回调
 */
public interface LoginCallBack {
    /**
     *  登陆成功
     *  uid 用户UID
     *  sign 登陆验证token
     *  userName 用户名称
     */
    void success(String uid, String sign, String userName);

    /**
     *  登出
     */
    void accountLogout();
    /**
     *  登陆失败
     */
    void failed(String msg);

    /**
     *  退出
     */
    void exit();
}
