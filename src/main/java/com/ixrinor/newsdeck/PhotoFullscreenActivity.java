/*
 * Shows a photo pager fragment in a fullscreen window with no title bar and no visible toolbar,
 * with a close button that acts like Back. The annotation supplies the layout, toolbar and
 * fragment, and the overrides only adjust the window and the views it creates.
 */
package com.ixrinor.newsdeck;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.ixrinor.newsdeck.fragment.PhotoFullscreenViewPagerFragment;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Allows to preview a photo in a fullscreen activity, with the help of a {@link android.support.v4.view.ViewPager view pager}.
 *
 */
@ActivityAnnotations.ActivityAnnotation(
   contentViewIdentifier = R.layout.photo_fullscreen_activity,
   toolbarIdentifier = R.id.toolbar,
   actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.None,
   actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
   fragmentClass = PhotoFullscreenViewPagerFragment.class,
   fragmentContainerIdentifier = R.id.fragmentContainer)
public final class PhotoFullscreenActivity
    extends NewsDeckActivity
    implements View.OnClickListener
{

   protected ImageButton close;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      // Runs before super.onCreate because requestWindowFeature must be called before content is
      // added to the window, which may happen inside the super call.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      close = findViewById(R.id.close);
      // The activity itself handles the click, in onClick below.
      close.setOnClickListener(this);
      toolbar.setVisibility(View.GONE);
   }

   public void onClick(View view)
   {
      if (view == close)
      {
         // We simply finish the activity
         onBackPressed();
      }
   }

}
