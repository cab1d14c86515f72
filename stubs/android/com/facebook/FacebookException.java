// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: only the members the app calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
