// Stand-in for Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here: only the
// members the app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** Starts Google's account picker, which returns its choice as an activity result. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** The stand-in keeps no signed-in state, so signing out is done at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
