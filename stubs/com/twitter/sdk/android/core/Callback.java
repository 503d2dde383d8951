/*
 * Stand-in for Twitter Kit's Callback, written from the app's calls (manager/AuthManager.java,
 * manager/TwitterAuthManager.java): success(Result) / failure(TwitterException), also usable as a
 * retrofit2.Callback for Call.enqueue.
 */
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T> {

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            success(new Result<>(response.body()));
        } else {
            // Twitter Kit reports a failed status as a TwitterApiException built from the
            // response. This stub reports a plain TwitterException.
            failure(new TwitterException("HTTP request failed, status: " + response.code()));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable throwable) {
        failure(new TwitterException("Request failure", throwable));
    }

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
