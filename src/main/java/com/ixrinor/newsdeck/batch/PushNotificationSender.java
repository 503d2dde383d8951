package com.ixrinor.newsdeck.batch;

import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

/**
 * Simple interface for the Push Notification registering service
 *
 */
public interface PushNotificationSender<CustomData>
{

    /**
     * Generic push service contract. CustomData is the type of the extra payload attached to
     * events.
     */
    final static Logger log = LoggerFactory.getInstance(PushNotificationSender.class);

    /**
     * Logs a "standard" event.
     * <p>
     * <p>
     * This event can be seen from the Batch dashboard to get an insight about your application usage.
     * Also, you can add/remove tags according to the number of times an event has been tracked.
     *
     * @param action     The action
     * @param label      The label
     * @param customData The optional custom  (can be null)
     */
    void logEvent(String action, String label, CustomData customData);

    /**
     * The implementation throws IllegalArgumentException when the collection or the label is null.
     */
    void addTag(String collection, String label)
            throws IllegalArgumentException;

    void removeTag(String collection, String label)
            throws IllegalArgumentException;

    /**
     * Sets one boolean user attribute under the given key.
     */
    void updateBooleanAttribute(String attribute, boolean value);

}
