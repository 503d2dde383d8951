/*
 * Stand-in for Twitter Kit's Result, written from the app's calls (manager/AuthManager.java): the
 * public field data.
 */
package com.twitter.sdk.android.core;

/**
 * Twitter Kit's Result also carries the retrofit Response. This one holds only data.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
