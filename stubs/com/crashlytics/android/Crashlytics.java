/*
 * Stand-in for Crashlytics, written from the app's calls (util/SmartSubscriber.java,
 * util/ImageLoadingUtils.java, fragment/ProfileEditFragment.java,
 * NewsDeckSplashScreenActivity.java): getInstance() and logException(Throwable). No crash server:
 * the exception is written to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final Crashlytics instance = new Crashlytics();

    private Crashlytics() {
    }

    public static Crashlytics getInstance() {
        return Crashlytics.instance;
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
