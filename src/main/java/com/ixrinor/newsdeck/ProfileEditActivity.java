/*
 * Hosts the profile edit fragment and closes itself with a success result when a dialog it listens
 * to is dismissed.
 */
package com.ixrinor.newsdeck;

import android.content.DialogInterface;
import android.view.View;

import com.ixrinor.newsdeck.fragment.ProfileEditFragment;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Displays the interface that allows the user to edit its profile.
 *
 */
@ActivityAnnotations.ActivityAnnotation(
    contentViewIdentifier = R.layout.default_navigation_activity,
    toolbarIdentifier = R.id.toolbar,
    actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp,
    actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
    fragmentClass = ProfileEditFragment.class,
    fragmentContainerIdentifier = R.id.fragmentContainer)
public final class ProfileEditActivity
    extends NewsDeckActivity
    implements DialogInterface.OnDismissListener
{

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      toolbar.findViewById(R.id.search).setVisibility(View.GONE);
   }

   public void onDismiss(DialogInterface dialog)
   {
      // The result is set before finish so that it is delivered to the caller; any dismissal,
      // whatever the dialog or its outcome, reports RESULT_OK.
      setResult(RESULT_OK);
      finish();
   }
}
