/*
 * Stand-in for Twitter Kit's TwitterConfig and its Builder, written from the app's calls
 * (manager/AuthManager.java): logger, auth config and the debug flag, which nothing here reads.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    public static class Builder {

        private Logger logger;
        private TwitterAuthConfig twitterAuthConfig;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig twitterAuthConfig) {
            this.twitterAuthConfig = twitterAuthConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this.logger, this.twitterAuthConfig);
        }
    }

    final Logger logger;
    final TwitterAuthConfig twitterAuthConfig;

    private TwitterConfig(Logger logger, TwitterAuthConfig twitterAuthConfig) {
        this.logger = logger;
        this.twitterAuthConfig = twitterAuthConfig;
    }
}
