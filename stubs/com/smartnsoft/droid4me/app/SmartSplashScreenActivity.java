/* Stand-in for droid4me's SmartSplashScreenActivity, written from the app's calls
   (NewsDeckSplashScreenActivity): display objects on the UI thread, business objects once (on a
   worker thread when annotated), then onRetrieveBusinessObjectsCustomOver with the Runnable that
   starts getNextActivity() and finishes. */
package com.smartnsoft.droid4me.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.smartnsoft.droid4me.LifeCycle;

public abstract class SmartSplashScreenActivity<AggregateClass, BusinessObjectClass> extends Activity implements Smartable<AggregateClass> {

    private final LifeCycleRunner lifeCycleRunner = new LifeCycleRunner(this, null);

    private AggregateClass aggregate;

    private BusinessObjectClass businessObject;

    private boolean nextActivityStarted;

    protected abstract Class<? extends Activity> getNextActivity();

    /** Runs on the UI thread. */
    protected abstract void onRetrieveDisplayObjectsCustom();

    /** Runs on a worker thread when the class carries the asynchronous policy annotation. */
    protected abstract BusinessObjectClass onRetrieveBusinessObjectsCustom() throws LifeCycle.BusinessObjectUnavailableException;

    /**
     * Runs on the UI thread once the business objects are there. By default, goes on at once.
     *
     * @param finishRunnable starts {@link #getNextActivity()}, forwarding this intent's extras and
     *                       data, and finishes this activity
     */
    protected void onRetrieveBusinessObjectsCustomOver(BusinessObjectClass businessObject, Runnable finishRunnable) {
        finishRunnable.run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityController.getInstance().onCreate(this, null);
        super.onCreate(savedInstanceState);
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

    @Override
    public final void onRetrieveDisplayObjects() {
        onRetrieveDisplayObjectsCustom();
    }

    @Override
    public final void onRetrieveBusinessObjects() throws LifeCycle.BusinessObjectUnavailableException {
        businessObject = onRetrieveBusinessObjectsCustom();
    }

    @Override
    public final void onFulfillDisplayObjects() {
        onRetrieveBusinessObjectsCustomOver(businessObject, () -> {
            if (nextActivityStarted || isFinishing()) {
                return;
            }
            nextActivityStarted = true;
            final Intent intent = new Intent(this, getNextActivity());
            if (getIntent() != null) {
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                intent.setData(getIntent().getData());
            }
            startActivity(intent);
            finish();
        });
    }

    @Override
    public void onSynchronizeDisplayObjects() {
    }

    @Override
    public void refreshBusinessObjectsAndDisplay(boolean retrieveBusinessObjects, Runnable onOver, boolean immediately) {
        lifeCycleRunner.refresh(retrieveBusinessObjects, onOver, immediately);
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
}
