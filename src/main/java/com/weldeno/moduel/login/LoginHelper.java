/*
 * Loads the stored users into the session first. It then shows AutoLoginDialog only when allowAuto
 * is true and the session reports that it can auto login; in every other case it shows
 * LoginDialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.rallero.api.LoginCallBack;

/**
 * 登录入口：读取本地保存的账号，能自动登录时显示自动登录界面，否则显示登录界面
 */
public class LoginHelper {

    public static void doLogin(Activity activity, LoginCallBack callBack, boolean allowAuto) {
        SdkSession session = SdkSession.getInstance();
        session.saveUserList(UserDBHelper.getUsers(activity));
        if (allowAuto && session.canAutoLogin()) {
            new AutoLoginDialog(activity, callBack).show();
        } else {
            new LoginDialog(activity, callBack).show();
        }
    }
}
