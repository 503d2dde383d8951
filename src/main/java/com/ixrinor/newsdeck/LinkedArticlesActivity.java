/*
 * Hosts the linked-articles fragment in the shared layout with an up arrow, then hides the
 * toolbar's search item, which this screen does not offer.
 */
package com.ixrinor.newsdeck;

import android.view.View;

import com.ixrinor.newsdeck.fragment.LinkedArticlesFragment;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Displays the articles linked to an article.
 *
 */
@ActivityAnnotations.ActivityAnnotation(
    contentViewIdentifier = R.layout.main_activity,
    toolbarIdentifier = R.id.toolbar,
    actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp,
    actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
    fragmentClass = LinkedArticlesFragment.class,
    fragmentContainerIdentifier = R.id.fragmentContainer)
public final class LinkedArticlesActivity
    extends NewsDeckActivity
{

   @Override
   public void onRetrieveDisplayObjects()
   {
      // Must come first: the base class assigns the toolbar field that the next line reads.
      super.onRetrieveDisplayObjects();
      // Hides the search item of the shared toolbar layout.
      toolbar.findViewById(R.id.search).setVisibility(View.GONE);
   }

}
