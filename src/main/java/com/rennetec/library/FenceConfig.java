package com.rennetec.library;

import android.content.Context;

import java.util.List;
import java.util.Random;

/**
 * The numbers every fence shares: a 10 % tolerance band around the radius, an accuracy threshold
 * of twice the radius, fixes at most 90 s old, three hits in a row to confirm a transition, a
 * 50 m minimum radius, a 15 minute time to live.
 */
public final class FenceConfig {
    private static final FenceConfig INSTANCE = new FenceConfig();

    private final Random random = new Random();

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
        return 15L * 60000L;
    }

    /**
     * One of the given events, at random, so that a fence with several events for a transition
     * varies what it fires; null when there is none.
     */
    public Event selectEvent(Context context, List<Event> events) {
        if (events == null || events.isEmpty()) {
            return null;
        }
        return events.get(this.random.nextInt(events.size()));
    }
}
