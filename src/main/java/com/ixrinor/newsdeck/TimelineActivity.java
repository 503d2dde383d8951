/*
 * Hosts the timeline fragment in its own timeline layout, under a toolbar with an Up arrow and no
 * search view.
 */
package com.ixrinor.newsdeck;

import android.view.View;

import com.ixrinor.newsdeck.fragment.TimelineFragment;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Displays the timeline of a stream.
 *
 */
@ActivityAnnotations.ActivityAnnotation(
    contentViewIdentifier = R.layout.timeline_activity,
    toolbarIdentifier = R.id.toolbar,
    actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp,
    actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
    fragmentClass = TimelineFragment.class,
    fragmentContainerIdentifier = R.id.fragmentContainer)
public final class TimelineActivity
    extends NewsDeckActivity
{

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      // The search view is looked up inside the toolbar after the super call, so the toolbar must
      // already be in place; GONE makes it take no space.
      toolbar.findViewById(R.id.search).setVisibility(View.GONE);
   }

}
