/*
 * Stand-in for Twitter Kit's DefaultLogger, written from the app's calls (manager/AuthManager.java:
 * new DefaultLogger(Log.DEBUG)): writes to android.util.Log from the given level up.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger implements Logger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void log(int priority, String tag, String message) {
        if (priority >= this.logLevel) {
            Log.println(priority, tag, message);
        }
    }
}
