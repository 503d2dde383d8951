/*
 * Stand-in for Twitter Kit's Logger, written from the app's calls (manager/AuthManager.java hands a
 * DefaultLogger to TwitterConfig.Builder.logger).
 */
package com.twitter.sdk.android.core;

public interface Logger {

    void log(int priority, String tag, String message);
}
