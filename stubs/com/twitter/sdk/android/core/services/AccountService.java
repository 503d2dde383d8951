/*
 * Stand-in for Twitter Kit's services.AccountService, written from the app's calls
 * (manager/AuthManager.java: verifyCredentials(true, true, true).enqueue(callback)). The
 * credentials are checked against the device account (TwitterCore.setDeviceAccount): the session
 * must be that account's. No network: retrofit-mock's call answers at once, on the calling thread.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.mock.Calls;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    /**
     * All three flags are ignored here. In Twitter Kit they are sent as query parameters, and
     * includeEmail adds the e-mail address to the user.
     */
    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        final TwitterCore.DeviceAccount account = TwitterCore.getDeviceAccount();
        if (account == null || this.session == null || account.userId != this.session.getId()) {
            return Calls.failure(new IOException("Invalid or expired token"));
        }
        return Calls.response(new User(account.userId, account.name));
    }
}
