/*
 * A singleton of fixed fence settings: every getter returns a constant, and selectEvent picks an
 * event from a list.
 */
package com.rennetec.library;

import android.content.Context;

import java.util.List;

/**
 * The numbers every fence shares: a 10 % tolerance band around the radius, an accuracy threshold
 * of twice the radius, fixes at most 90 s old, three hits in a row to confirm a transition, a
 * 50 m minimum radius, a 15 minute time to live.
 */
public final class FenceConfig {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final FenceConfig INSTANCE = new FenceConfig();

    private FenceConfig() {
    }

    public static FenceConfig getInstance() {
        return INSTANCE;
    }

    public double getDistanceTolerance() {
        return 0.1d;
    }

    /**
     * Below 10 a factor of the radius, else a limit in metres.
     */
    public double getAccuracyThreshold() {
        return 2.0d;
    }

    public long getMaxLocationAgeSeconds() {
        return 90L;
    }

    public int getOutsideCountLimit() {
        return 3;
    }

    public int getInsideCountLimit() {
        return 3;
    }

    public double getMinRadius() {
        return 50d;
    }

    public boolean isMinRadiusEnabled() {
        return true;
    }

    public int getMaxFenceRadius() {
        return 100000;
    }

    public long getDefaultTtlMillis() {
        // 15 × 60000 = 900000 ms, the 15 minutes in milliseconds.
        return 15L * 60000L;
    }

    /**
     * The first of the given events; null when there is none.
     */
    public Event selectEvent(Context context, List<Event> events) {
        // A null or empty list gives null; otherwise the list's order decides, since the first
        // entry wins.
        if (events == null || events.isEmpty()) {
            return null;
        }
        return events.get(0);
    }
}
