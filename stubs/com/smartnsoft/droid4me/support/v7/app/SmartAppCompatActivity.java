/* Stand-in for droid4me's AppCompat activity base, written from the app's calls (NewsDeckActivity
   extends it): aggregate, @ActivityAnnotation set-up through ActivityAggregate, the life cycle,
   local broadcast listeners, interceptors, Up and back. */
package com.smartnsoft.droid4me.support.v7.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.LifeCycleRunner;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAggregate;

public abstract class SmartAppCompatActivity<AggregateClass> extends AppCompatActivity implements Smartable<AggregateClass> {

    private final LifeCycleRunner lifeCycleRunner = new LifeCycleRunner(this, null);

    private AggregateClass aggregate;

    /**
     * Creates the aggregate, sets the activity up from its annotation (content view, toolbar,
     * fragment), registers the broadcast listeners, then runs the life cycle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityController.getInstance().onCreate(this, null);
        super.onCreate(savedInstanceState);
        if (aggregate instanceof ActivityAggregate) {
            ((ActivityAggregate) aggregate).onCreate(savedInstanceState);
        }
        lifeCycleRunner.registerBroadcastListeners(this, this);
        lifeCycleRunner.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityController.getInstance().onLifeCycleEvent(this, null, ActivityController.Interceptor.InterceptorEvent.onResume);
    }

    @Override
    protected void onDestroy() {
        lifeCycleRunner.stop();
        lifeCycleRunner.unregisterBroadcastListeners(this);
        super.onDestroy();
    }

    /** The opened fragment's OnBackPressedListener is asked first. */
    @Override
    public void onBackPressed() {
        if (aggregate instanceof ActivityAggregate && ((ActivityAggregate) aggregate).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (aggregate instanceof ActivityAggregate && ((ActivityAggregate) aggregate).onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public AggregateClass getAggregate() {
        return aggregate;
    }

    @Override
    public void setAggregate(AggregateClass aggregate) {
        this.aggregate = aggregate;
    }

    @Override
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public Handler getHandler() {
        return lifeCycleRunner.getHandler();
    }

    @Override
    public void onRetrieveDisplayObjects() {
    }

    @Override
    public void onRetrieveBusinessObjects() throws LifeCycle.BusinessObjectUnavailableException {
    }

    @Override
    public void onFulfillDisplayObjects() {
    }

    @Override
    public void onSynchronizeDisplayObjects() {
    }

    @Override
    public void refreshBusinessObjectsAndDisplay(boolean retrieveBusinessObjects, Runnable onOver, boolean immediately) {
        lifeCycleRunner.refresh(retrieveBusinessObjects, onOver, immediately);
    }
}
