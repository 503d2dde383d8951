/*
 * Hosts the web view fragment under a toolbar with an Up arrow and its search view hidden.
 */
package com.ixrinor.newsdeck;

import android.view.View;

import com.ixrinor.newsdeck.fragment.WebViewFragment;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Allows to display a web page.
 *
 */
@ActivityAnnotations.ActivityAnnotation(
    contentViewIdentifier = R.layout.default_navigation_activity,
    toolbarIdentifier = R.id.toolbar,
    actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
    actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp,
    fragmentClass = WebViewFragment.class,
    fragmentContainerIdentifier = R.id.fragmentContainer)
public final class WebViewActivity
    extends NewsDeckActivity
{

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      // GONE rather than INVISIBLE, so the search view also gives up its room in the toolbar; this
      // relies on the toolbar being set by the super call.
      toolbar.findViewById(R.id.search).setVisibility(View.GONE);
   }

}
