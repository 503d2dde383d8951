/* Part of the droid4me stand-in, written from the app's calls: runs the LifeCycle steps with the
   thread policy the callers imply and keeps a component's local broadcast listeners registered. */
package com.smartnsoft.droid4me.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One per activity or fragment. The activity and fragment bases call it; app code does not.
 */
public final class LifeCycleRunner {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "droid4me-worker");
        thread.setDaemon(true);
        return thread;
    });

    private final LifeCycle lifeCycle;

    private final Object component;

    private final boolean asynchronous;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    private Activity activity;

    private boolean fulfilled;

    /** Bumped on each start and stop, so a late worker result of an earlier run is dropped. */
    private int generation;

    private boolean alive;

    /**
     * @param component the fragment, or null for an activity (as the interceptors see it)
     */
    public LifeCycleRunner(LifeCycle lifeCycle, Object component) {
        this.lifeCycle = lifeCycle;
        this.component = component;
        this.asynchronous = lifeCycle.getClass().isAnnotationPresent(LifeCycle.BusinessObjectsRetrievalAsynchronousPolicyAnnotation.class);
    }

    public Handler getHandler() {
        return handler;
    }

    /** Runs the whole life cycle: display objects now, then the business step and the display. */
    public void start(Activity activity) {
        this.activity = activity;
        this.alive = true;
        this.fulfilled = false;
        this.generation++;
        lifeCycle.onRetrieveDisplayObjects();
        retrieve(true, null);
    }

    /** No UI step runs any more after this. */
    public void stop() {
        alive = false;
        generation++;
    }

    public void refresh(final boolean retrieveBusinessObjects, final Runnable onOver, boolean immediately) {
        final Runnable refresh = () -> {
            if (retrieveBusinessObjects) {
                retrieve(false, onOver);
            } else {
                display(generation, true, false, onOver);
            }
        };
        if (immediately) {
            refresh.run();
        } else {
            handler.post(refresh);
        }
    }

    private void retrieve(final boolean fulfill, final Runnable onOver) {
        final int run = generation;
        if (asynchronous) {
            WORKERS.execute(() -> {
                final boolean retrieved = retrieveBusinessObjects();
                handler.post(() -> display(run, retrieved, fulfill, onOver));
            });
        } else {
            display(run, retrieveBusinessObjects(), fulfill, onOver);
        }
    }

    private boolean retrieveBusinessObjects() {
        try {
            lifeCycle.onRetrieveBusinessObjects();
            return true;
        } catch (LifeCycle.BusinessObjectUnavailableException exception) {
            ActivityController.getInstance().handleException(true, activity, component, exception);
            return false;
        }
    }

    private void display(int run, boolean retrieved, boolean fulfill, Runnable onOver) {
        if (!alive || run != generation) {
            return;
        }
        if (retrieved) {
            if (fulfill && !fulfilled) {
                fulfilled = true;
                lifeCycle.onFulfillDisplayObjects();
            }
            lifeCycle.onSynchronizeDisplayObjects();
        }
        if (onOver != null) {
            onOver.run();
        }
    }

    /**
     * Registers the listeners the component provides on the droid4me local broadcast manager:
     * those of {@link AppPublics.BroadcastListenersProvider} when it is one, else the one of
     * {@link AppPublics.BroadcastListenerProvider}.
     */
    public void registerBroadcastListeners(Context context, Object provider) {
        final List<AppPublics.BroadcastListener> listeners = new ArrayList<>();
        if (provider instanceof AppPublics.BroadcastListenersProvider) {
            final AppPublics.BroadcastListenersProvider listenersProvider = (AppPublics.BroadcastListenersProvider) provider;
            for (int index = 0; index < listenersProvider.getBroadcastListenersCount(); index++) {
                listeners.add(listenersProvider.getBroadcastListener(index));
            }
        } else if (provider instanceof AppPublics.BroadcastListenerProvider) {
            listeners.add(((AppPublics.BroadcastListenerProvider) provider).getBroadcastListener());
        }
        for (final AppPublics.BroadcastListener listener : listeners) {
            if (listener != null) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        listener.onReceive(intent);
                    }
                };
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, listener.getIntentFilter());
                receivers.add(receiver);
            }
        }
    }

    public void unregisterBroadcastListeners(Context context) {
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        receivers.clear();
    }
}
