/*
 * An abstract contract for a fence: subclasses supply an identity, a visit id, a timestamp, a
 * time-to-live string, tags and a store of events per type.
 */
package com.rennetec.library;

import android.content.Context;

import java.util.ArrayList;

/**
 * What every fence answers: its identity, its visit, its timestamp, its tags and the events it
 * fires on enter, exit and dwell.
 */
public abstract class BaseFence {

    public abstract int getId();

    public abstract String getName();

    public abstract String getVisitID();

    /**
     * Package-private abstract methods like this one can only be implemented by subclasses in this
     * same package.
     */
    abstract void generateVisitId();

    protected abstract long getTimestamp();

    abstract void setTimestamp(long timestamp);

    abstract String getTTLMinutes();

    abstract ArrayList<String> getTags();

    abstract void addTag(String tag);

    abstract void clearTags();

    protected abstract Event getEvent(Context context, EventType type);

    protected abstract void addEvent(EventType type, Event event);

    protected abstract boolean removeEvent(EventType type, Event event);

    protected abstract void clearEvents(EventType type);
}
