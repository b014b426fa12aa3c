// Stand-in for the Google Sign-In client: the intent the caller starts for a sign-in result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }
}
