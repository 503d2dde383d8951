/*
 * Stand-in for Twitter Kit's Twitter entry point, written from the app's calls
 * (manager/AuthManager.java: Twitter.initialize(TwitterConfig)). Each call starts a fresh
 * TwitterCore, with no active session.
 */
package com.twitter.sdk.android.core;

public class Twitter {

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        if (config == null || config.twitterAuthConfig == null) {
            throw new IllegalArgumentException("TwitterConfig with a TwitterAuthConfig is required.");
        }
        // Twitter Kit keeps its first instance on repeat calls. This stub replaces it, which drops
        // the active session.
        TwitterCore.start(config);
        TwitterCore.log("Twitter initialized");
    }
}
