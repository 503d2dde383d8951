/* Stand-in for droid4me's LocalBroadcastManager, written from the app's calls: one per application,
   IntentFilter.match semantics, delivery posted to the main looper. */
package com.smartnsoft.droid4me.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class LocalBroadcastManager {

    private static final Map<Context, LocalBroadcastManager> INSTANCES = new WeakHashMap<>();

    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private final Context context;

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        final Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (INSTANCES) {
            LocalBroadcastManager instance = INSTANCES.get(applicationContext);
            if (instance == null) {
                instance = new LocalBroadcastManager(applicationContext);
                INSTANCES.put(applicationContext, instance);
            }
            return instance;
        }
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Keyed by receiver: registering one again replaces its filter, unlike the support
        // library, which keeps each filter.
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Posts the intent to every receiver whose filter matches it; a receiver unregistered in the
     * meantime is skipped.
     *
     * @return whether at least one receiver matched
     */
    public synchronized boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matching = new ArrayList<>();
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            // No resolver and resolve false: only the intent's explicit type is matched, whereas
            // the support library resolves it through the content resolver.
            if (entry.getValue().match(null, intent, false, "LocalBroadcastManager") >= 0) {
                matching.add(entry.getKey());
            }
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        for (final BroadcastReceiver receiver : matching) {
            handler.post(() -> {
                final boolean registered;
                synchronized (LocalBroadcastManager.this) {
                    registered = receivers.containsKey(receiver);
                }
                if (registered) {
                    receiver.onReceive(context, intent);
                }
            });
        }
        return !matching.isEmpty();
    }
}
