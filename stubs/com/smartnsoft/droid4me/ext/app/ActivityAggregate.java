/* Stand-in for droid4me's ActivityAggregate, written from the app's calls (NewsDeckActivityAggregate
   extends it): the @ActivityAnnotation set-up, the opened fragment, addOrReplaceFragment, Up and
   back. */
package com.smartnsoft.droid4me.ext.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class ActivityAggregate {

    public enum FragmentTransactionType {
        Add, Replace
    }

    private final Activity activity;

    private final ActivityAnnotations.ActivityAnnotation activityAnnotation;

    private Toolbar toolbar;

    private int fragmentContainerIdentifier;

    private Fragment openedFragment;

    public ActivityAggregate(Activity activity) {
        this.activity = activity;
        this.activityAnnotation = activity.getClass().getAnnotation(ActivityAnnotations.ActivityAnnotation.class);
        this.fragmentContainerIdentifier = activityAnnotation != null ? activityAnnotation.fragmentContainerIdentifier() : -1;
    }

    /** Null when the activity carries none. */
    public ActivityAnnotations.ActivityAnnotation getActivityAnnotation() {
        return activityAnnotation;
    }

    /** The activity's support toolbar, null when it has none. */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Called by the activity base right after its super.onCreate: sets the content view, installs
     * the toolbar as the support action bar, and adds the annotation's fragment, with the intent's
     * extras as its arguments, unless the activity is being restored.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (activityAnnotation == null) {
            return;
        }
        activity.setContentView(activityAnnotation.contentViewIdentifier());
        if (activityAnnotation.toolbarIdentifier() != -1) {
            final View view = activity.findViewById(activityAnnotation.toolbarIdentifier());
            toolbar = view instanceof Toolbar ? (Toolbar) view : null;
        }
        if (toolbar != null && activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(activityAnnotation.actionBarUpBehavior() == ActivityAnnotations.ActionBarBehavior.ShowAsUp);
            actionBar.setDisplayShowTitleEnabled(activityAnnotation.actionBarTitleBehavior() == ActivityAnnotations.ActionBarTitleBehavior.UseTitle);
        }
        if (savedInstanceState == null && Fragment.class.isAssignableFrom(activityAnnotation.fragmentClass()) && fragmentContainerIdentifier != -1) {
            addOrReplaceFragment(activityAnnotation.fragmentClass().asSubclass(Fragment.class), fragmentContainerIdentifier, false, null, null,
                activity.getIntent().getExtras(), FragmentTransactionType.Add);
        }
    }

    /** The fragment currently shown in the fragment container (back-stack pops included). */
    public Fragment getOpenedFragment() {
        if (activity instanceof FragmentActivity && fragmentContainerIdentifier != -1) {
            final Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(fragmentContainerIdentifier);
            if (fragment != null) {
                return fragment;
            }
        }
        return openedFragment;
    }

    /**
     * Instantiates the fragment with the arguments and adds it to (or replaces the content of) the
     * container, on the back stack when asked; it becomes the opened fragment.
     */
    public Fragment addOrReplaceFragment(Class<? extends Fragment> fragmentClass, int containerIdentifier, boolean addToBackStack,
        String fragmentTag, String backStackName, Bundle arguments, FragmentTransactionType type) {
        final Fragment fragment = Fragment.instantiate(activity, fragmentClass.getName(), arguments);
        final FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        if (type == FragmentTransactionType.Replace) {
            transaction.replace(containerIdentifier, fragment, fragmentTag);
        } else {
            transaction.add(containerIdentifier, fragment, fragmentTag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        }
        transaction.commit();
        fragmentContainerIdentifier = containerIdentifier;
        openedFragment = fragment;
        return fragment;
    }

    /** Asks the opened fragment's OnBackPressedListener; true when it consumed the press. */
    public boolean onBackPressed() {
        final Fragment fragment = getOpenedFragment();
        return fragment instanceof FragmentAggregate.OnBackPressedListener && ((FragmentAggregate.OnBackPressedListener) fragment).onBackPressed();
    }

    /**
     * Consumes Up when the annotation shows it: the back key when the opened fragment's annotation
     * has homeAsBack, otherwise finishing the activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home || activityAnnotation == null
            || activityAnnotation.actionBarUpBehavior() != ActivityAnnotations.ActionBarBehavior.ShowAsUp) {
            return false;
        }
        final Fragment fragment = getOpenedFragment();
        final ActivityAnnotations.FragmentAnnotation fragmentAnnotation = fragment == null ? null
            : fragment.getClass().getAnnotation(ActivityAnnotations.FragmentAnnotation.class);
        if (fragmentAnnotation != null && fragmentAnnotation.homeAsBack()) {
            activity.onBackPressed();
        } else {
            activity.finish();
        }
        return true;
    }
}
