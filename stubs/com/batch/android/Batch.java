/*
 * Stand-in for the Batch push SDK's Batch, Batch.Push and Batch.User, written from the app's calls
 * (batch/BatchWrapper.java, NewsDeckSplashScreenActivity.java): setConfig, onStart, onStop,
 * onDestroy, onNewIntent, Push.setGCMSenderId / setSmallIconResourceId / setNotificationsColor,
 * User.trackEvent and User.editor. No push server: the user data and the events are kept in
 * memory; the configuration and the activity's life cycle need nothing kept.
 *
 * Read back (stand-in only): Batch.User.getIdentifier(), getAttributes(), getTags() (collection to
 * tags), getTrackedEvents(); Batch.reset() forgets them.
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

        private Push() {
        }

        /**
         * This setter and the two below it keep nothing here. In the Batch SDK they set the sender
         * id used to register for push, the notifications' small icon and their colour.
         */
        public static void setGCMSenderId(String senderId) {
        }

        public static void setSmallIconResourceId(int resourceId) {
        }

        public static void setNotificationsColor(int color) {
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

    private Batch() {
    }

    /**
     * The config and its API key are dropped here. Batch keeps them and starts with that key when
     * onStart is called.
     */
    public static void setConfig(Config config) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    /** Stand-in only: forgets everything kept, for a fresh test. */
    public static void reset() {
        User.reset();
    }
}
