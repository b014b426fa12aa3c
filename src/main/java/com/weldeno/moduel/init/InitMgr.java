/*
 * Sets up the SDK in order. It creates the session and sets debug logging. It reads the app id,
 * app key and source id from the manifest meta-data and the version code from the package. It
 * assigns a persistent device number, then starts AdjustMgr, GoogleLoginLogic and FbLogic. Last,
 * it reports to the callback.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.login.FbLogic;
import com.weldeno.moduel.login.GoogleLoginLogic;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.LogUtil;
import com.rallero.api.InitCallBack;

/**
 * SDK初始化：会话、应用信息、渠道信息、统计与第三方登录
 */
public class InitMgr {
    private static final String TAG = "InitMgr";

    public static void init(Application application, Activity activity, int orientation, boolean isLogEnabled, InitCallBack callBack) {
        // The session is created here, before getInstance is called two lines below.
        SdkSession.init(activity, orientation);
        LogUtil.setDebug(isLogEnabled);
        SdkSession session = SdkSession.getInstance();

        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.userId = "0";
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // Without meta-data the app id, key and source id keep their defaults, but the version
            // code is still read.
            if (metaData != null) {
                session.setAppId(metaData.getInt("Muu_App_Id"));
                session.setAppKey(metaData.getString("Muu_App_Key"));
                sourceInfo.sourceId = metaData.getInt("Muu_Source_Id");
            }
            sourceInfo.version = pm.getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.errorLog(TAG, "init: " + e.getMessage());
        }
        session.setDeviceNo(DeviceUtil.getDeviceNo(activity));
        session.setSourceInfoEntry(sourceInfo);
        LogUtil.debugLog(TAG, "init: appId_" + session.getAppId() + ", sourceId_" + sourceInfo.sourceId);

        AdjustMgr.getInstance().init(application);
        GoogleLoginLogic.init(activity);
        FbLogic.init(activity);

        // The callback is told last, with false, after all the setup above has run.
        if (callBack != null) {
            callBack.initFinished(false);
        }
    }
}
