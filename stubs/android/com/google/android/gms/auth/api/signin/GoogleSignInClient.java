// Stand-in for Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here:
// only the members the app calls.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** No Google account is ever signed in here, so signing out is done at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
