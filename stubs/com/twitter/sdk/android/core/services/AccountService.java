/*
 * Stand-in for Twitter Kit's services.AccountService, written from the app's calls
 * (manager/AuthManager.java: verifyCredentials(true, true, true).enqueue(callback)). The
 * credentials are checked against the device account (TwitterCore.setDeviceAccount): the session
 * must be that account's. No network: the call answers at once, on the calling thread.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountService {

    private static final class VerifyCredentialsCall implements Call<User> {

        private final TwitterSession session;
        private volatile boolean executed;
        private volatile boolean canceled;

        VerifyCredentialsCall(TwitterSession session) {
            this.session = session;
        }

        @Override
        public Response<User> execute() throws IOException {
            synchronized (this) {
                if (this.executed) {
                    throw new IllegalStateException("Already executed.");
                }
                this.executed = true;
            }
            if (this.canceled) {
                throw new IOException("Canceled");
            }
            final TwitterCore.DeviceAccount account = TwitterCore.getDeviceAccount();
            if (account == null || this.session == null || account.userId != this.session.getId()) {
                throw new IOException("Invalid or expired token");
            }
            return Response.success(new User(account.userId, account.name));
        }

        @Override
        public void enqueue(Callback<User> callback) {
            final Response<User> response;
            try {
                response = execute();
            } catch (IOException exception) {
                callback.onFailure(this, exception);
                return;
            }
            callback.onResponse(this, response);
        }

        @Override
        public boolean isExecuted() {
            return this.executed;
        }

        @Override
        public void cancel() {
            this.canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return this.canceled;
        }

        @Override
        public Call<User> clone() {
            return new VerifyCredentialsCall(this.session);
        }

        @Override
        public Request request() {
            throw new UnsupportedOperationException("No HTTP request: the device account answers");
        }
    }

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new VerifyCredentialsCall(this.session);
    }
}
