/* Stand-in for droid4me's FragmentAggregate, written from the app's calls (NewsDeckFragmentAggregate
   extends it): the fragment annotation, title, host toolbar, failure check, saved state and the
   loading/error aggregate. */
package com.smartnsoft.droid4me.ext.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.Smartable;

public class FragmentAggregate {

    /** Asked first by the host activity when back (or Up with homeAsBack) is pressed. */
    public interface OnBackPressedListener {

        /** @return true when the press is consumed */
        boolean onBackPressed();
    }

    private static final String TITLE_KEY = "com.smartnsoft.droid4me.fragmentTitle";

    private final Fragment fragment;

    private final ActivityAnnotations.FragmentAnnotation fragmentAnnotation;

    private CharSequence title;

    private LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregate loadingErrorAndRetryAggregate;

    public FragmentAggregate(Fragment fragment) {
        this.fragment = fragment;
        this.fragmentAnnotation = fragment.getClass().getAnnotation(ActivityAnnotations.FragmentAnnotation.class);
    }

    public FragmentActivity getActivity() {
        return fragment.getActivity();
    }

    /** Null when the fragment carries none. */
    public ActivityAnnotations.FragmentAnnotation getFragmentAnnotation() {
        return fragmentAnnotation;
    }

    /** Called by the fragment base in onCreate: shows the annotation's title. */
    public void onCreate() {
        if (fragmentAnnotation != null && fragmentAnnotation.fragmentTitleIdentifier() != -1) {
            setToolbarTitle(fragment.getString(fragmentAnnotation.fragmentTitleIdentifier()));
        }
    }

    /** The host activity's toolbar, or null. */
    public Toolbar getToolbar() {
        if (getActivity() instanceof Smartable) {
            final Object activityAggregate = ((Smartable<?>) getActivity()).getAggregate();
            if (activityAggregate instanceof ActivityAggregate) {
                return ((ActivityAggregate) activityAggregate).getToolbar();
            }
        }
        return null;
    }

    /** Sets the host activity's title, which its support action bar shows. */
    public void setToolbarTitle(CharSequence title) {
        this.title = title;
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /** Nothing here records a failure, so there is none to throw. */
    public void checkException() throws LifeCycle.BusinessObjectUnavailableException {
    }

    /** Keeps the last title set. */
    public void onSaveInstanceState(Bundle outState) {
        if (title != null) {
            outState.putCharSequence(TITLE_KEY, title);
        }
    }

    /** Shows the title kept by {@link #onSaveInstanceState(Bundle)}; accepts null. */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(TITLE_KEY)) {
            setToolbarTitle(savedInstanceState.getCharSequence(TITLE_KEY));
        }
    }

    /** Null unless the fragment class carries {@link LoadingAndErrorInterceptor.LoadingAndErrorAnnotation}. */
    public LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregate getLoadingErrorAndRetryAggregate() {
        if (loadingErrorAndRetryAggregate == null && fragment.getClass().isAnnotationPresent(LoadingAndErrorInterceptor.LoadingAndErrorAnnotation.class)) {
            loadingErrorAndRetryAggregate = new LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregate();
        }
        return loadingErrorAndRetryAggregate;
    }
}
