/* Stand-in for droid4me's AppPublics, written from the app's calls: the local broadcast listener
   interfaces that activities and fragments implement. */
package com.smartnsoft.droid4me.app;

import android.content.Intent;
import android.content.IntentFilter;

public final class AppPublics {

    private AppPublics() {
    }

    public interface BroadcastListener {

        IntentFilter getIntentFilter();

        void onReceive(Intent intent);
    }

    /** One listener, registered from onCreate to onDestroy. */
    public interface BroadcastListenerProvider {

        BroadcastListener getBroadcastListener();
    }

    /** Several listeners; takes precedence over {@link BroadcastListenerProvider}. */
    public interface BroadcastListenersProvider {

        int getBroadcastListenersCount();

        BroadcastListener getBroadcastListener(int index);
    }
}
