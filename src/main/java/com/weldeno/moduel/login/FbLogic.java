/*
 * Wraps Facebook login in one lazily created instance. The constructor registers a callback on
 * LoginManager. click stores the caller's listener and starts a read-permission login. The host
 * must forward onActivityResult so the callback fires. On success, the Facebook user id and access
 * token go to LoginRequestApi.loginThird, whose outcome is passed to the stored listener; cancel
 * and error reach the listener as failed with code 0.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weldeno.http.IRequestListener;
import com.weldeno.utils.LogUtil;

import java.util.Arrays;

/**
 * Facebook登录，成功后用Facebook账号做第三方登录
 */
public class FbLogic {

    /**
     * Null until init, so getInstance returns null before then, which hasInited reports.
     */
    private static FbLogic mFbLogic;

    private CallbackManager callbackManager;
    /**
     * Listener of the latest click; a later click replaces it, so only the last caller hears the
     * result.
     */
    private IRequestListener<String> mLogicListener;

    public static boolean hasInited() {
        return mFbLogic != null;
    }

    public static void init(Activity activity) {
        // Repeated init calls keep the first instance, so the callback is registered only once.
        if (mFbLogic == null) {
            mFbLogic = new FbLogic();
        }
    }

    public static FbLogic getInstance() {
        return mFbLogic;
    }

    private FbLogic() {
        LogUtil.errorLog("--------Facebook Login init");
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // mLogicListener is read when the reply arrives, not when login started, so a
                // click in between redirects the result.
                LoginRequestApi.loginThird("1", accessToken.getUserId(), accessToken.getToken(), new IRequestListener<String>() {
                    @Override
                    public void success(String result) {
                        if (null != mLogicListener) {
                            mLogicListener.success(result);
                        }
                    }

                    @Override
                    public void failed(int code, String message) {
                        if (null != mLogicListener) {
                            mLogicListener.failed(code, message);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                if (null != mLogicListener) {
                    mLogicListener.failed(0, "Facebook login cancelled");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (null != mLogicListener) {
                    mLogicListener.failed(0, "Facebook login failed: " + error.getMessage());
                }
            }
        });
    }

    /**
     * Facebook登录，触发登录
     */
    public void click(Activity activity, IRequestListener<String> listener) {
        mLogicListener = listener;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the registered FacebookCallback never receives the login
        // result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
