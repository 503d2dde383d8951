/*
 * Stand-in for Batch's BatchUserDataEditor, written from the app's calls (batch/BatchWrapper.java):
 * setIdentifier, setAttribute, clearAttributes, addTag, removeTag, clearTags, save. Like the
 * real editor, the changes are only recorded until save(), which applies them in order to what
 * Batch.User keeps (so two editors opened at once save one after the other).
 */
package com.batch.android;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatchUserDataEditor {

    interface Change {
        void apply(Batch.User.Data data);
    }

    private final List<Change> changes = new ArrayList<>();

    BatchUserDataEditor() {
    }

    public BatchUserDataEditor setIdentifier(final String identifier) {
        this.changes.add(data -> data.identifier = identifier);
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, boolean value) {
        return putAttribute(key, value);
    }

    public BatchUserDataEditor setAttribute(String key, long value) {
        return putAttribute(key, value);
    }

    public BatchUserDataEditor setAttribute(String key, String value) {
        return putAttribute(key, value);
    }

    public BatchUserDataEditor setAttribute(String key, Date value) {
        return putAttribute(key, value);
    }

    public BatchUserDataEditor clearAttributes() {
        this.changes.add(data -> data.attributes.clear());
        return this;
    }

    public BatchUserDataEditor addTag(final String collection, final String tag) {
        this.changes.add(data -> data.tags(collection).add(tag));
        return this;
    }

    public BatchUserDataEditor removeTag(final String collection, final String tag) {
        this.changes.add(data -> data.tags(collection).remove(tag));
        return this;
    }

    public BatchUserDataEditor clearTags() {
        this.changes.add(data -> data.tags.clear());
        return this;
    }

    /**
     * Here the changes are applied at once, on the calling thread, into memory only. The Batch
     * editor saves them in the background and sends them to its servers.
     */
    public void save() {
        final List<Change> toApply;
        synchronized (this) {
            toApply = new ArrayList<>(this.changes);
            this.changes.clear();
        }
        Batch.User.apply(toApply);
    }

    /**
     * Keys, and the tags in addTag, are stored as given, with no check on their form or length.
     * The Batch editor checks both.
     */
    private BatchUserDataEditor putAttribute(final String key, final Object value) {
        this.changes.add(data -> {
            if (value == null) {
                data.attributes.remove(key);
            } else {
                data.attributes.put(key, value);
            }
        });
        return this;
    }
}
