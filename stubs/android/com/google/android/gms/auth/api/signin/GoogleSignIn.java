// Stand-in for Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here: only the
// members the app calls. GoogleSignInAccount and GoogleSignInOptions are the real ones of
// play-services-base. The account picker answers with the stand-in's one Google account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account chosen in the picker whose result is data. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forResult(new GoogleSignInAccount(3, "g-3001", null, "google.tester@example.com", "Google Tester",
                null, null, 0L, "g-3001", new ArrayList<Scope>(), "Google", "Tester"));
    }
}
