/*
 * Stand-in for Twitter Kit's TwitterSession, written from the app's calls
 * (manager/AuthManager.java): the signed-in Twitter user id.
 */
package com.twitter.sdk.android.core;

/**
 * Twitter Kit's session also holds the auth token and the user name. This one holds only the id.
 */
public class TwitterSession {

    private final long id;

    public TwitterSession(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }
}
