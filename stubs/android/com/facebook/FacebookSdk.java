// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: only the members the app calls.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** The real SDK loads its settings from the manifest here; the stand-in has none to load. */
    public static void fullyInitialize() {
    }
}
