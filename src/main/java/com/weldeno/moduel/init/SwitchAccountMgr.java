/*
 * Clears the token, user id, user name, account type, phone binding and game info from SdkSession.
 * App id, key and device number are left in place. It then runs the optional runnable.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.app.Application;

import com.weldeno.local.SdkSession;

/**
 * 切换账号：清除当前登录用户，保留初始化数据
 */
public class SwitchAccountMgr {

    public static void doSwitch(Activity activity, Application application, Runnable runnable) {
        SdkSession session = SdkSession.getInstance();
        session.setToken(null);
        session.setUserId(null);
        session.setUserName(null);
        session.setAccountType(null);
        session.setIsBoundPhone(null);
        session.setGameInfo(null);
        if (runnable != null) {
            runnable.run();
        }
    }
}
