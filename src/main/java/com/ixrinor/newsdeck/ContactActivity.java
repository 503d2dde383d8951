/*
 * Hosts the contact fragment in the shared layout, with no up arrow and, once its views are found,
 * no toolbar at all.
 */
package com.ixrinor.newsdeck;

import android.view.View;

import com.ixrinor.newsdeck.fragment.ContactFragment;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Displays the contact form, which has its own close button.
 *
 */
@ActivityAnnotations.ActivityAnnotation(
    contentViewIdentifier = R.layout.main_activity,
    toolbarIdentifier = R.id.toolbar,
    actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.None,
    actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
    fragmentClass = ContactFragment.class,
    fragmentContainerIdentifier = R.id.fragmentContainer)
public final class ContactActivity
    extends NewsDeckActivity
{

   @Override
   public void onRetrieveDisplayObjects()
   {
      // Runs first so that the toolbar field is filled before it is hidden.
      super.onRetrieveDisplayObjects();
      toolbar.setVisibility(View.GONE);
   }

}
