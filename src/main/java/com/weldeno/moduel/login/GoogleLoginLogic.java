/*
 * Runs Google Sign-In for the host activity and turns the result into a server login. init() must
 * be called first. click() then starts the sign-in screen, and the host must forward its
 * onActivityResult here, where the account's id, ID token and display name are read. These go to
 * LoginRequestApi.loginThird. On success, the display name is saved as the alias of the stored
 * user that matches the session's current user id, and only then is the caller's listener told.
 * The static calls do nothing until init() has run.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.rallero.api.R;

/**
 * Google登录，主界面内各功能的Button点击逻辑中相关处理
 *
 */
public class GoogleLoginLogic {
    /**
     * Request code passed to startActivityForResult; handleActivityResult ignores results that
     * carry any other code.
     */
    private static final int RC_GET_AUTH_CODE = 9003;
    /**
     * Display name of the account being signed in; cleared at each sign-in and set when the result
     * arrives.
     */
    public static String mUserAlias;
    /**
     * One instance at a time. init() from another activity builds a new one, so the sign-in client
     * and the instance keep no finished activity alive.
     */
    private static GoogleLoginLogic mGLogin;

    private GoogleSignInClient mGoogleSignInClient;
    private Activity mActivity;
    private IRequestListener<String> mLogicListener;

    public static boolean hasInited() {
        return mGLogin != null;
    }

    public static void init(Activity activity) {
        // Rebuilt when no instance exists or the activity has changed; calling again with the same
        // activity keeps the existing client.
        if (mGLogin == null || mGLogin.mActivity != activity) {
            mGLogin = new GoogleLoginLogic(activity);
        }
    }

    public static void click(Activity activity, IRequestListener<String> listener) {
        if (mGLogin != null) {
            mGLogin.signIn(activity, listener);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mGLogin != null) {
            mGLogin.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Google登录，触发登录
     */
    private void signIn(final Activity activity, IRequestListener<String> listener) {
        // The latest activity and listener replace earlier ones, so only the most recent click
        // receives the outcome.
        mActivity = activity;
        mUserAlias = "";
        mLogicListener = listener;

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    private GoogleLoginLogic(Activity activity) {
        LogUtil.errorLog("--------Google Login init");

        mActivity = activity;
        // The same server client id is used for both the ID token request and the server auth code
        // request.
        String serverClientId = activity.getString(R.string.mg_server_client_id);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestIdToken(activity.getString(R.string.mg_server_client_id))
                .requestServerAuthCode(serverClientId)
                .requestEmail().requestId()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The Task returned from this call is always completed, no need to attach a listener.
        if (requestCode == RC_GET_AUTH_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                account.getServerAuthCode();
                String id = account.getId();
                String token = account.getIdToken();
                mUserAlias = account.getDisplayName();

                //请求服务器
                LoadingDialog.start(mActivity);
                // The loading dialog is shown only after a successful sign-in and is stopped in
                // both thirdLogin callbacks. When sign-in fails or is cancelled, the ApiException
                // is swallowed and the listener is never called.
                thirdLogin(id, token);
            }catch (ApiException apiException) {
                // 登录失败或取消时不做处理
            }
        }
    }

    private void thirdLogin(String pltId, String token) {
        // Sends the fixed type "2" together with the Google account id and ID token.
        LoginRequestApi.loginThird("2", pltId, token, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                LoadingDialog.stop();

                Context ctx = SdkSession.getInstance().getAppContext();
                // The stored user of the logged-in user id gets the Google display name as alias.
                LoginUserInfo userInfo = UserDBHelper.getUser(ctx, SdkSession.getInstance().getCurrentUserId());
                // If no user is stored for that id, the alias is not saved, but the listener is
                // still notified.
                if (userInfo != null) {
                    userInfo.alias = mUserAlias;
                    UserDBHelper.updateUser(ctx, userInfo);
                }

                if (null != mLogicListener) {
                    mLogicListener.success(result);
                }
            }

            @Override
            public void failed(int code, String message) {
                LoadingDialog.stop();
                if (null != mLogicListener) {
                    mLogicListener.failed(code, message);
                }
            }
        });
    }
}
