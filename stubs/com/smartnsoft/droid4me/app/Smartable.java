/* Stand-in for droid4me's Smartable, written from the app's calls: the shared logger, the typed
   aggregate, the default preferences and the UI-thread handler of every activity and fragment. */
package com.smartnsoft.droid4me.app;

import android.content.SharedPreferences;
import android.os.Handler;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

public interface Smartable<AggregateClass> extends LifeCycle {

    Logger log = LoggerFactory.getInstance("Smartable");

    AggregateClass getAggregate();

    /** Called by the {@link ActivityController.Aggregator} the application registers. */
    void setAggregate(AggregateClass aggregate);

    /** The application's default shared preferences. */
    SharedPreferences getPreferences();

    /** A handler on the main looper. */
    Handler getHandler();
}
