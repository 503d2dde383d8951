/*
 * Wraps Twitter login for AuthManager. It keeps the TwitterAuthClient of the latest login so that
 * forwarded activity results and cancellation reach it, and it reads or clears the active session
 * through TwitterCore's session manager.
 */
package com.ixrinor.newsdeck.manager;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public final class TwitterAuthManager {
    private TwitterAuthClient twitterAuthClient;

    public void cancelTwitterAuthorize() {
        if (twitterAuthClient != null) {
            twitterAuthClient.cancelAuthorize();
        }
    }

    /**
     * Each call creates a new client that replaces the previous one, so only the latest login
     * receives forwarded activity results or a cancel.
     */
    public void login(final Activity activity, final TwitterLoginCallback twitterLoginCallback) {
        twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                twitterLoginCallback.success(result);
            }

            @Override
            public void failure(TwitterException exception) {
                twitterLoginCallback.failure(exception);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (twitterAuthClient != null) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears the active session only when one exists; otherwise nothing happens.
     */
    public void logout() {
        TwitterSession currentSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (currentSession != null) {
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }
    }

    public TwitterSession getCurrentTwitterSession() {
        return TwitterCore.getInstance().getSessionManager().getActiveSession();
    }

    public interface TwitterLoginCallback {
        void success(Result<TwitterSession> result);

        void failure(TwitterException exception);
    }
}
