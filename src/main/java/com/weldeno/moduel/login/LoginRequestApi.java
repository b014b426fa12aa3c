/*
 * Sends the login and registration requests and turns each reply into local state. Each public
 * method fills a Params with a passport path and fields, then posts it with a RequestListener that
 * remembers the request type, name and password. On success that listener checks the reply, saves
 * or updates the account through UserDBHelper, writes token, user id and account type into
 * SdkSession, and only then calls the caller's listener with the user name. A reply missing its
 * name, id or token is turned into a failure.
 */
package com.weldeno.moduel.login;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.VerifyFormatUtil;

import java.util.Map;

public class LoginRequestApi {
    private static final String TAG = "LoginRequestApi";

    /**
     * Request type codes; register shares the value 1 with normal login, so RequestListener
     * handles both in one branch, and the code also serves as the account type when the reply has
     * none.
     */
    private static final int TYPE_LOGIN_AUTO = 0;
    private static final int TYPE_LOGIN_NORMAL = 1;
    private static final int TYPE_LOGIN_THIRD = 3;
    private static final int TYPE_LOGIN_GUEST = 2;
    private static final int TYPE_LOGIN_REGISTER = 1;

    /**
     * The password is sent as the caller gives it and, after success, saved locally in the same
     * form.
     */
    public static void loginRegister(String userName, String password, String type, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("register/normalReg");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setKV("pw", password);
        params.setKV("un", userName);
        params.setKV("ac", type);
        params.setKV("i", getGoogleAdid());
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, userName, password, listener));
    }

    /**
     * The caller passes an already hashed password; LoginDialog also lower-cases the name before
     * calling.
     */
    public static void loginNormal(String userName, String password, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("login/normalLogin");
        params.setLongLatitude();
        params.setDeviceNo();
        params.setKV("pw", password);
        params.setKV("un", userName);
        params.setKV("i", getGoogleAdid());
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_NORMAL, userName, password, listener));
    }

    /**
     * Uses a saved auto token instead of a password; "ut" is 2 when the name has phone-number
     * format and 1 otherwise. No password is passed, so success only refreshes the auto token of
     * an existing record.
     */
    public static void loginAuto(String userName, String autoToken, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("login/autoLogin");
        params.setLocalId();
        params.setLongLatitude();
        params.setDeviceNo();
        params.setKV("un", userName);
        params.setKV("at", autoToken);
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1);
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_AUTO, userName, null, listener));
    }

    /**
     * Name and password are passed as null because the reply supplies them.
     */
    public static void loginThird(String thirdType, String thirdAccount, String thirdAccountToken, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("login/thirdLogin");
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setPlatformId();
        params.setDeviceNo();
        params.setKV("tp", thirdType);
        params.setKV("ta", thirdAccount);
        params.setKV("tat", thirdAccountToken);
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_THIRD, null, null, listener));
    }

    /**
     * The reply supplies the guest user name; no password is involved.
     */
    public static void loginGuest(IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("login/guestLogin");
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setPlatformId();
        params.setDeviceNo();
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_GUEST, null, null, listener));
    }

    /**
     * Any exception while reading the ad id gives an empty string, so the "i" field is still sent.
     */
    private static String getGoogleAdid() {
        try {
            return SdkSession.getInstance().getAdid();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * One instance per request; userName and passwd are overwritten from the reply for third-party
     * and guest logins.
     */
    static class RequestListener implements IRequestListener<Map<String, String>> {
        private String userName;
        private String passwd;
        private int type;
        private IRequestListener<String> listener;

        public RequestListener(int type, String userName, String passwd, IRequestListener<String> listener) {
            this.type = type;
            this.userName = userName;
            this.passwd = passwd;
            this.listener = listener;
        }

        @Override
        public void success(Map<String, String> resData) {
            if (resData != null) {
                String userId = resData.get("userid");
                String token = resData.get("token");
                String autoToken = resData.get("auto_token");
                String isBound = resData.get("isBind");
                String accountType = resData.get("account_type");
                String lightningList = resData.get("light");
                if (type == TYPE_LOGIN_THIRD || type == TYPE_LOGIN_GUEST) {
                    userName = resData.get("username");
                }
                // Name, user id and token must all be present; otherwise nothing is stored and
                // control falls through to the failure call below.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
                    Context context = SdkSession.getInstance().getAppContext();
                    LoginUserInfo user = UserDBHelper.getUser(context, userId);
                    // Normal and register logins save the password hash that was sent; with an
                    // empty password this branch and the others are skipped and only the session
                    // is updated.
                    if ((type == TYPE_LOGIN_NORMAL || type == TYPE_LOGIN_REGISTER) && !TextUtils.isEmpty(passwd)) {
                        if (user == null) {
                            user = new LoginUserInfo();
                            user.userName = userName;
                            user.passwd = passwd;
                            user.autoToken = autoToken;
                            user.type = LoginUserInfo.TYPE_NORMAL;
                            user.userId = userId;
                            UserDBHelper.addUser(context, user);
                        } else {
                            //在数据库提前保存密码
                            user.passwd = passwd;
                            user.autoToken = autoToken;
                            UserDBHelper.updateUser(context, user);
                        }
                    } else if (type == TYPE_LOGIN_AUTO) {
                        if (user != null) {
                            user.autoToken = autoToken;
                            UserDBHelper.updateUser(context, user);
                        }
                    } else if (type == TYPE_LOGIN_THIRD) {
                        // The password comes from the reply but is stored only when a new record
                        // is created; an existing record only gets the new auto token.
                        passwd = resData.get("passwd");
                        String isReg = resData.get("isReg");
                        // An "isReg" of "1" marks a first-time account and fires the registration
                        // event.
                        if (!TextUtils.isEmpty(isReg) && isReg.equals("1")) {
                            AdjustMgr.getInstance().fbRegisterEvent();
                        }

                        if (user == null) {
                            user = new LoginUserInfo();
                            user.userName = userName;
                            user.passwd = passwd;
                            user.autoToken = autoToken;
                            user.type = LoginUserInfo.TYPE_THIRD;
                            user.userId = userId;
                            UserDBHelper.addUser(context, user);
                        } else {
                            user.autoToken = autoToken;
                            UserDBHelper.updateUser(context, user);
                        }
                    } else if (type == TYPE_LOGIN_GUEST) {
                        String isReg = resData.get("isReg");
                        if (!TextUtils.isEmpty(isReg) && isReg.equals("1")) {
                            AdjustMgr.getInstance().registerEvent();
                        }
                        if (user == null) {
                            user = new LoginUserInfo();
                            user.userName = userName;
                            user.autoToken = autoToken;
                            user.type = LoginUserInfo.TYPE_GUEST;
                            user.userId = userId;
                            UserDBHelper.addUser(context, user);
                        } else {
                            user.autoToken = autoToken;
                            UserDBHelper.updateUser(context, user);
                        }
                    }
                    SdkSession session = SdkSession.getInstance();
                    session.setToken(token);
                    session.setUserName(userName);
                    session.setUserId(userId);
                    session.setIsBoundPhone(isBound);
                    if (accountType != null) {
                        session.setAccountType(accountType);
                    } else {
                        // without an account type from the server, the login type is used
                        session.setAccountType(String.valueOf(type));
                    }
                    // The "light" value is saved as received in shared preferences.
                    if (lightningList != null) {

                        SpUtil.putString(context, "muu_sdk_light", lightningList);

                    }

                    // The caller learns of success only after the database and session are
                    // updated, so LoginDialog.success can read the session.
                    if (listener != null) {
                        listener.success(userName);
                    }
                    return;
                }
            }
            // Reached for a null map or a missing name, id or token.
            failed(0, "Unknown response error(1005)");
        }

        @Override
        public void failed(int errorCode, String errorMessage) {
            LogUtil.debugLog(TAG, "failed:" + errorMessage);
            if (listener != null) {
                listener.failed(errorCode, errorMessage);
            }
        }
    }
}
