/* Stand-in for droid4me's SmartSplashScreenActivity, written from the app's calls
   (NewsDeckSplashScreenActivity): display objects on the UI thread, business objects once (on a
   worker thread when annotated), then onRetrieveBusinessObjectsCustomOver with the Runnable that
   starts getNextActivity() and finishes; the rest is the AppCompat activity base's. */
package com.smartnsoft.droid4me.app;

import android.app.Activity;
import android.content.Intent;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.support.v7.app.SmartAppCompatActivity;

public abstract class SmartSplashScreenActivity<AggregateClass, BusinessObjectClass> extends SmartAppCompatActivity<AggregateClass> {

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
}
