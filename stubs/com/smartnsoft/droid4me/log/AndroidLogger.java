/* Stand-in for droid4me's AndroidLogger, written from the app's calls: a Logger writing through
   android.util.Log with the given tag, from LoggerFactory.logLevel up. */
package com.smartnsoft.droid4me.log;

import android.util.Log;

public class AndroidLogger implements Logger {

    private final String tag;

    public AndroidLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean isDebugEnabled() {
        return LoggerFactory.logLevel <= Log.DEBUG;
    }

    @Override
    public boolean isInfoEnabled() {
        return LoggerFactory.logLevel <= Log.INFO;
    }

    @Override
    public boolean isWarnEnabled() {
        return LoggerFactory.logLevel <= Log.WARN;
    }

    @Override
    public boolean isErrorEnabled() {
        return LoggerFactory.logLevel <= Log.ERROR;
    }

    @Override
    public void debug(String message) {
        Log.d(tag, message);
    }

    @Override
    public void info(String message) {
        Log.i(tag, message);
    }

    @Override
    public void warn(String message) {
        Log.w(tag, message);
    }

    @Override
    public void warn(String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    @Override
    public void error(String message) {
        Log.e(tag, message);
    }

    @Override
    public void error(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
