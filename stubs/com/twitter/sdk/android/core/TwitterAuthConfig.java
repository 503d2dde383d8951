/*
 * Stand-in for Twitter Kit's TwitterAuthConfig, written from the app's calls
 * (manager/AuthManager.java): the consumer key and secret.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public final String consumerKey;
    public final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        }
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
