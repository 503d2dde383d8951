/*
 * Stand-in for Twitter Kit's identity.TwitterAuthClient, written from the app's calls
 * (manager/TwitterAuthManager.java, manager/AuthManager.java): authorize, cancelAuthorize,
 * onActivityResult, requestEmail. There is no login screen: authorize signs in with the device
 * account (TwitterCore.setDeviceAccount) at once, on the calling thread, and makes its session the
 * active one; with no device account it fails.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private final SessionManager<TwitterSession> sessionManager;

    public TwitterAuthClient() {
        this.sessionManager = TwitterCore.getInstance().getSessionManager();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null || callback == null) {
            throw new IllegalArgumentException("Activity and callback must not be null.");
        }
        final TwitterCore.DeviceAccount account = TwitterCore.getDeviceAccount();
        if (account == null) {
            callback.failure(new TwitterException("No Twitter account on this device"));
            return;
        }
        final TwitterSession session = new TwitterSession(account.userId);
        this.sessionManager.setActiveSession(session);
        callback.success(new Result<>(session));
    }

    /** Nothing to cancel: authorize has already answered. */
    public void cancelAuthorize() {
    }

    /** No login screen is started, so no result belongs to this client. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        // Twitter Kit asks the Twitter API for the address and answers later. This stub answers
        // from the device account before returning.
        final TwitterCore.DeviceAccount account = TwitterCore.getDeviceAccount();
        if (account == null || session == null || account.userId != session.getId()) {
            callback.failure(new TwitterException("Invalid or expired session"));
        } else if (TextUtils.isEmpty(account.email)) {
            callback.failure(new TwitterException("This Twitter account has no e-mail address"));
        } else {
            callback.success(new Result<>(account.email));
        }
    }
}
