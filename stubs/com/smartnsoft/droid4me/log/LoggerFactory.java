/* Stand-in for droid4me's LoggerFactory, written from the app's calls: loggers by name or class,
   needing no Context. */
package com.smartnsoft.droid4me.log;

import android.util.Log;

public final class LoggerFactory {

    /** The lowest android.util.Log priority the loggers write. */
    public static volatile int logLevel = Log.DEBUG;

    private LoggerFactory() {
    }

    public static Logger getInstance(String name) {
        return new AndroidLogger(name);
    }

    public static Logger getInstance(Class<?> theClass) {
        return getInstance(theClass.getSimpleName());
    }
}
