package com.rallero.api;

/**
 * 登录回调
 */
public interface LoginCallBack {
    /**
     *  登陆成功
     *  userName 用户名称
     *  userId 用户UID
     *  token 登陆验证token
     */
    void success(String userName, String userId, String token);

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
