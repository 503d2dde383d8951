/*
 * Stand-in for Twitter Kit's TwitterException, written from the app's calls
 * (manager/AuthManager.java, manager/TwitterAuthManager.java).
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
