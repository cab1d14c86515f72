// Stand-in for Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here: only the
// members the app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** Starts Google's account picker, which returns its choice as an activity result. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
