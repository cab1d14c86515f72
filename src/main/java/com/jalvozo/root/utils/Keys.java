/*
 * Holds the HMAC secret that GenerateAuthorizationCode reads by implementing this interface.
 */
package com.jalvozo.root.utils;

public interface Keys {
    public static final String ANDROID_KEY = "YOUR_ANDROID_KEY";
}
