/*
 * Holds SDK-wide session data in one lazily created instance: the app context, app id and key,
 * device and user identity, token, game and channel info, and the saved login-user list. Callers
 * reach it through getInstance(). init or isContextNull stores a context taken from an Activity,
 * and clear drops the instance so that the next getInstance() builds a fresh one. Orientation is a
 * static field, so it survives clear() and is shared across instances.
 */
package com.weldeno.local;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.init.SourceInfo;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.utils.LogUtil;

import java.util.List;

/**
 * 应用运行期间需要一直保持的数据，存放在该处
 * 使用单例模式，该类可以进行扩展，存放需要共享的数据
 */
public class SdkSession {

    /**
     * Declared volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SdkSession sdkSession;
    private Context ctx;
    private int appId;
    private String appKey;
    /**
     * 设备信息
     */
    private String deviceNo;
    private String userName;

    private String userId;
    private String adid;
    private GameInfo gameInfo;
    /**
     * Static rather than per-instance, and set only by init(Activity, int), so its value is kept
     * when clear() discards the instance.
     */
    private static int orientation;
    private String mac;
    private String token;
    /**
     * SDK版本号
     */
    private String sdkVersion = "2000000";
    /**
     * SDK平台id
     */
    private int platformId = 1;
    /**
     * 包渠道信息
     */
    private SourceInfo sourceInfoEntry;
    /**
     * saveUserList stores the caller's list reference as is. canAutoLogin looks only at its first
     * entry.
     */
    private List<LoginUserInfo> listUsers;
    private String isBoundPhone;
    private String accountType;

    private SdkSession() {
    }

    /**
     * The unsynchronized null test skips the lock once the instance exists. The second test inside
     * the lock stops two threads that both saw null from creating two instances.
     */
    public static SdkSession getInstance() {
        if (sdkSession == null) {
            synchronized (SdkSession.class) {
                if (sdkSession == null) {
                    sdkSession = new SdkSession();
                }
            }
        }
        return sdkSession;
    }

    public static void init(Activity activity, int or) {
        setContext(activity);
        orientation = or;
    }

    public static void init(Activity activity) {
        setContext(activity);
    }

    /**
     * Runs under the same lock getInstance uses to create the instance. The next getInstance call
     * returns a new object with every field back at its initial value.
     */
    public static void clear() {
        synchronized (SdkSession.class) {
            if (sdkSession != null) {
                if (sdkSession.listUsers != null) {
                    sdkSession.listUsers.clear();
                }
                sdkSession.ctx = null;
            }
            sdkSession = null;
        }
    }

    /**
     * Sets the context only when none is held, for example after clear(). An existing context is
     * left unchanged.
     */
    public static void isContextNull(Activity activity) {
        SdkSession sdk = SdkSession.getInstance();
        Context context = sdk.getAppContext();
        if (null != context) {
            return;
        }
        setContext(activity);
    }

    /**
     * Prefers the application context. Only when that is null is the Activity itself kept, and an
     * error is logged.
     */
    private static void setContext(Activity activity) {
        SdkSession sdk = SdkSession.getInstance();
        Context context = activity.getApplicationContext();
        if (context == null) {
            LogUtil.errorLog("init getApplicationContext null!!!");
            sdk.ctx = activity;
        } else {
            sdk.ctx = context;
        }
    }

    public Context getAppContext() {
        return ctx;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }

    public void setSourceInfoEntry(SourceInfo sourceInfoEntry) {
        this.sourceInfoEntry = sourceInfoEntry;
    }

    public SourceInfo getSourceInfoEntry() {
        return sourceInfoEntry;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * 保存用户信息
     *
     * @param listUserInfo 用户信息
     */
    public void saveUserList(List<LoginUserInfo> listUserInfo) {
        listUsers = listUserInfo;
    }

    public List<LoginUserInfo> getUserList() {
        return listUsers;
    }

    /**
     * 是否可以自动登录
     *
     * @return false不能自动登录
     * true 可以自动登录
     */
    public boolean canAutoLogin() {
        // A null or empty list means there is no saved account. For example, with two users where
        // the first has an empty autoToken and the second has one, the result is false, because
        // only index 0 is checked.
        if (listUsers == null || listUsers.size() == 0) {
            return false;
        }
        LoginUserInfo loginUserInfo = listUsers.get(0);
        return !TextUtils.isEmpty(loginUserInfo.autoToken);
    }


    /**
     * 是否绑定过账号
     *
     * @return false 无账号
     * true 至少有一个账号
     */
    public boolean hasAccount() {
        return listUsers != null && listUsers.size() > 0;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setIsBoundPhone(String isBoundPhone) {
        this.isBoundPhone = isBoundPhone;
    }

    /**
     * Only the exact string "1" counts as bound; null or any other value gives false.
     */
    public boolean isBoundPhone() {
        return "1".equals(isBoundPhone);
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
