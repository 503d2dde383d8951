/*
 * Hosts the profile detail fragment under a toolbar with an Up arrow and hides the toolbar's
 * search view; activity results are passed on to the hosted fragment.
 */
package com.ixrinor.newsdeck;

import android.content.Intent;
import android.view.View;

import com.ixrinor.newsdeck.fragment.ProfileDetailFragment;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Display a user informations.
 *
 */
@NewsDeckActivity.BelongToUserRegistration
@ActivityAnnotations.ActivityAnnotation(
    contentViewIdentifier = R.layout.main_activity,
    toolbarIdentifier = R.id.toolbar,
    actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp,
    actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
    fragmentClass = ProfileDetailFragment.class,
    fragmentContainerIdentifier = R.id.fragmentContainer)
public final class ProfileDetailActivity
    extends NewsDeckActivity
{

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // The super call runs first, then the same request code, result code and data are handed to
      // whichever fragment the aggregate reports as opened, so that fragment can react to screens
      // it started.
      super.onActivityResult(requestCode, resultCode, data);
      // We transmit the result to the inner fragment
      getAggregate().getOpenedFragment().onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      toolbar.findViewById(R.id.search).setVisibility(View.GONE);
   }

}
