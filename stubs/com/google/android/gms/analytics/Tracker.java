/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics, not served here), written from the
 * app's calls (app/AnalyticsSender.java): setScreenName(String) and send(Map). No analytics service:
 * each hit sent is kept in memory with the tracking id and the screen name set before it.
 *
 * Read back (stand-in only): Tracker.getSentHits(), every hit of every tracker, oldest first.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final List<Map<String, String>> SENT_HITS = new ArrayList<>();

    private final String trackingId;

    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        final Map<String, String> hit = new HashMap<>(params);
        hit.put("trackingId", trackingId);
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        synchronized (SENT_HITS) {
            SENT_HITS.add(hit);
        }
    }

    /** Stand-in only: the hits sent so far. */
    public static List<Map<String, String>> getSentHits() {
        synchronized (SENT_HITS) {
            return new ArrayList<>(SENT_HITS);
        }
    }
}
