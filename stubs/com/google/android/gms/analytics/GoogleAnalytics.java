/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics, not served here), written
 * from the app's calls (app/AnalyticsSender.java): getInstance(Context) and newTracker(String). No
 * analytics service: the trackers keep the hits they are sent in memory (see Tracker).
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        // This makes a new object on every call. The library returns one shared instance.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
