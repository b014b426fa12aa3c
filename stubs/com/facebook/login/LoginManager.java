// Stand-in for the Facebook login manager: starts the sign-in activity and reads its result extras.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(LOGIN_REQUEST_CODE, new CallbackManager() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                String userId = data == null ? null : data.getStringExtra("facebookUserId");
                String token = data == null ? null : data.getStringExtra("facebookToken");
                // Any missing extra counts as a cancel, and resultCode is never read, so this stub
                // never calls onError.
                if (userId == null || token == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(userId, token)));
                }
                return true;
            }
        });
    }

    /**
     * The permissions are ignored, and a plain action intent is started under the shared request
     * code.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_REQUEST_CODE);
    }
}
