/* Stand-in for droid4me's SmartFragment, written from the app's calls (NewsDeckFragment): the
   aggregate, the life cycle run once per view from the first onStart, local broadcast listeners
   from onCreate to onDestroy, interceptors and the default preferences. */
package com.smartnsoft.droid4me.support.v4.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.LifeCycleRunner;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.FragmentAggregate;

public abstract class SmartFragment<AggregateClass> extends Fragment implements Smartable<AggregateClass> {

    private final LifeCycleRunner lifeCycleRunner = new LifeCycleRunner(this, this);

    private AggregateClass aggregate;

    /** Whether the life cycle ran for the current view. */
    private boolean lifeCycleStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityController.getInstance().onCreate(getActivity(), this);
        super.onCreate(savedInstanceState);
        if (aggregate instanceof FragmentAggregate) {
            ((FragmentAggregate) aggregate).onCreate();
        }
        lifeCycleRunner.registerBroadcastListeners(getContext(), this);
    }

    /** The life cycle runs here, after onActivityCreated has returned, once per view. */
    @Override
    public void onStart() {
        super.onStart();
        if (!lifeCycleStarted) {
            lifeCycleStarted = true;
            lifeCycleRunner.start(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityController.getInstance().onLifeCycleEvent(getActivity(), this, ActivityController.Interceptor.InterceptorEvent.onResume);
    }

    @Override
    public void onDestroyView() {
        lifeCycleRunner.stop();
        lifeCycleStarted = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifeCycleRunner.unregisterBroadcastListeners(getContext());
        super.onDestroy();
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
        return PreferenceManager.getDefaultSharedPreferences(getContext());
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
