/*
 * Hosts the settings fragment under a toolbar with an Up arrow, with the toolbar's search view
 * hidden.
 */
package com.ixrinor.newsdeck;

import android.view.View;

import com.ixrinor.newsdeck.fragment.SettingsFragment;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Displays the settings.
 *
 */
@ActivityAnnotations.ActivityAnnotation(
    contentViewIdentifier = R.layout.main_activity,
    toolbarIdentifier = R.id.toolbar,
    actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp,
    actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
    fragmentClass = SettingsFragment.class,
    fragmentContainerIdentifier = R.id.fragmentContainer)
public final class SettingsActivity
    extends NewsDeckActivity
{

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      // The inherited toolbar is read after the super call, which has to have set it; the search
      // view is looked up inside the toolbar, not the whole layout.
      toolbar.findViewById(R.id.search).setVisibility(View.GONE);
   }

}
