/*
 * Stand-in for the Batch push SDK's Batch, Batch.Push and Batch.User, written from the app's calls
 * (batch/BatchWrapper.java, NewsDeckSplashScreenActivity.java): setConfig, onStart, onStop,
 * onDestroy, onNewIntent, Push.setGCMSenderId / setSmallIconResourceId / setNotificationsColor,
 * User.trackEvent and User.editor. No push server: everything given is kept in memory.
 *
 * Read back (stand-in only): Batch.getConfig(), Batch.getStartedActivity(), Batch.getLastIntent(),
 * Batch.Push.getGCMSenderId() / getSmallIconResourceId() / getNotificationsColor(),
 * Batch.User.getIdentifier(), getAttributes(), getTags() (collection to tags), getTrackedEvents();
 * Batch.reset() forgets it all.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

import com.batch.android.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Batch {

    public static final class Push {

        private static volatile String gcmSenderId;
        private static volatile int smallIconResourceId;
        private static volatile int notificationsColor;

        private Push() {
        }

        public static void setGCMSenderId(String senderId) {
            Push.gcmSenderId = senderId;
        }

        public static void setSmallIconResourceId(int resourceId) {
            Push.smallIconResourceId = resourceId;
        }

        public static void setNotificationsColor(int color) {
            Push.notificationsColor = color;
        }

        public static String getGCMSenderId() {
            return Push.gcmSenderId;
        }

        public static int getSmallIconResourceId() {
            return Push.smallIconResourceId;
        }

        public static int getNotificationsColor() {
            return Push.notificationsColor;
        }
    }

    public static final class User {

        /** One event given to trackEvent (stand-in only). */
        public static final class TrackedEvent {

            public final String name;
            public final String label;
            public final JSONObject data;

            TrackedEvent(String name, String label, JSONObject data) {
                this.name = name;
                this.label = label;
                this.data = data;
            }
        }

        static final class Data {

            String identifier;
            final Map<String, Object> attributes = new LinkedHashMap<>();
            final Map<String, Set<String>> tags = new LinkedHashMap<>();

            Set<String> tags(String collection) {
                Set<String> set = this.tags.get(collection);
                if (set == null) {
                    set = new LinkedHashSet<>();
                    this.tags.put(collection, set);
                }
                return set;
            }
        }

        private static Data data = new Data();
        private static final List<TrackedEvent> trackedEvents = new ArrayList<>();

        private User() {
        }

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }

        public static void trackEvent(String event, String label, JSONObject data) {
            if (event == null) {
                throw new IllegalArgumentException("The event name must not be null");
            }
            synchronized (User.class) {
                User.trackedEvents.add(new TrackedEvent(event, label, data));
            }
        }

        public static synchronized String getIdentifier() {
            return User.data.identifier;
        }

        public static synchronized Map<String, Object> getAttributes() {
            return new LinkedHashMap<>(User.data.attributes);
        }

        /** A copy of the saved tags, by collection (empty collections left out). */
        public static synchronized Map<String, Set<String>> getTags() {
            final Map<String, Set<String>> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Set<String>> entry : User.data.tags.entrySet()) {
                if (entry.getValue().isEmpty() == false) {
                    copy.put(entry.getKey(), new LinkedHashSet<>(entry.getValue()));
                }
            }
            return copy;
        }

        public static synchronized List<TrackedEvent> getTrackedEvents() {
            return new ArrayList<>(User.trackedEvents);
        }

        static synchronized void apply(List<BatchUserDataEditor.Change> changes) {
            for (BatchUserDataEditor.Change change : changes) {
                change.apply(User.data);
            }
        }

        static synchronized void reset() {
            User.data = new Data();
            User.trackedEvents.clear();
        }
    }

    private static volatile Config config;
    private static volatile Activity startedActivity;
    private static volatile Intent lastIntent;

    private Batch() {
    }

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    public static void onStart(Activity activity) {
        Batch.startedActivity = activity;
    }

    public static void onStop(Activity activity) {
        if (Batch.startedActivity == activity) {
            Batch.startedActivity = null;
        }
    }

    public static void onDestroy(Activity activity) {
        onStop(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Batch.lastIntent = intent;
    }

    public static Config getConfig() {
        return Batch.config;
    }

    /** The activity between onStart and onStop, or null. */
    public static Activity getStartedActivity() {
        return Batch.startedActivity;
    }

    public static Intent getLastIntent() {
        return Batch.lastIntent;
    }

    /** Stand-in only: forgets everything kept, for a fresh test. */
    public static void reset() {
        Batch.config = null;
        Batch.startedActivity = null;
        Batch.lastIntent = null;
        Push.gcmSenderId = null;
        Push.smallIconResourceId = 0;
        Push.notificationsColor = 0;
        User.reset();
    }
}
