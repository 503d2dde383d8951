/*
 * Writes a message to the Android log at info level under the given tag; the class cannot be
 * instantiated.
 */
package com.rennetec.library;

import android.content.Context;
import android.util.Log;

public final class ProximityLogger {

    private ProximityLogger() {
    }

    public static void log(Context context, String tag, String message) {
        Log.i(tag, message);
    }
}
