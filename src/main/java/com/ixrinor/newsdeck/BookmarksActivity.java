/*
 * Shows the bookmark list in the shared single-fragment layout with an up arrow. The registration
 * annotation makes the base class send a signed-out user to sign-in first and close this screen.
 */
package com.ixrinor.newsdeck;

import android.view.View;

import com.ixrinor.newsdeck.fragment.BookmarkFragment;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Displays the bookmarks of the user.
 *
 */
@NewsDeckActivity.BelongToUserRegistration
@ActivityAnnotations.ActivityAnnotation(
    contentViewIdentifier = R.layout.main_activity,
    toolbarIdentifier = R.id.toolbar,
    actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp,
    actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
    fragmentClass = BookmarkFragment.class,
    fragmentContainerIdentifier = R.id.fragmentContainer)
public final class BookmarksActivity
    extends NewsDeckActivity
{

   @Override
   public void onRetrieveDisplayObjects()
   {
      // Must run first: the base class fills the toolbar field here, and the next line reads that
      // field.
      super.onRetrieveDisplayObjects();
      // Hides the search item of the shared toolbar layout.
      toolbar.findViewById(R.id.search).setVisibility(View.GONE);
   }

}
