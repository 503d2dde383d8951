/* Stand-in for droid4me's LifeCycle, written from the app's calls: the four life-cycle steps that
   the activities and fragments override, the refresh call, the exception and the async marker. */
package com.smartnsoft.droid4me;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Steps run in this order: retrieve display objects (UI thread), retrieve business objects (a
 * worker thread when the class carries {@link BusinessObjectsRetrievalAsynchronousPolicyAnnotation},
 * else the UI thread), fulfill display objects (UI thread, once), synchronize display objects (UI
 * thread).
 */
public interface LifeCycle {

    /** Thrown by the business step: the fulfill and synchronize steps are then skipped. */
    class BusinessObjectUnavailableException extends Exception {

        public BusinessObjectUnavailableException(Throwable cause) {
            super(cause);
        }
    }

    /** Asks for the business step to run on a worker thread. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface BusinessObjectsRetrievalAsynchronousPolicyAnnotation {
    }

    void onRetrieveDisplayObjects();

    void onRetrieveBusinessObjects() throws BusinessObjectUnavailableException;

    void onFulfillDisplayObjects();

    void onSynchronizeDisplayObjects();

    /**
     * Runs the business step again (when asked) under the same thread policy, then the synchronize
     * step, then {@code onOver} on the UI thread; {@code immediately} false defers the whole to the
     * UI thread's queue.
     */
    void refreshBusinessObjectsAndDisplay(boolean retrieveBusinessObjects, Runnable onOver, boolean immediately);
}
