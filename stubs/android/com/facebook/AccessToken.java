// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: only the members the app calls.
package com.facebook;

public final class AccessToken {
    public AccessToken() {
    }

    /** Nobody is signed in with Facebook on this device before LoginManager logs in. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
