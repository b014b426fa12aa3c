// Stand-in for Google Sign-In: builds the client and reads the signed-in account from the result intent's extras.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Every failure, not only a user cancel, comes back as status 12501.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("googleId") == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("googleId"),
                data.getStringExtra("googleIdToken"), data.getStringExtra("googleDisplayName")), null);
    }
}
