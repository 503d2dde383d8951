/*
 * The home screen: the home fragment fills the main container while a menu fragment sits in a
 * drawer. The toolbar's search item opens the timeline screen in search mode, and a settings
 * broadcast from the menu opens the settings screen. The back key closes an open drawer before
 * leaving the screen.
 */
package com.ixrinor.newsdeck;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.ixrinor.newsdeck.bo.TimelineConfiguration;
import com.ixrinor.newsdeck.fragment.HomeFragment;
import com.ixrinor.newsdeck.fragment.MenuFragment;
import com.ixrinor.newsdeck.fragment.TimelineFragment;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Displays the home feed, with the side menu in a drawer.
 *
 */
@ActivityAnnotations.ActivityAnnotation(
    contentViewIdentifier = R.layout.home_activity,
    toolbarIdentifier = R.id.toolbar,
    actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.None,
    actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
    fragmentClass = HomeFragment.class,
    fragmentContainerIdentifier = R.id.fragmentContainer)
public final class MainActivity
    extends NewsDeckActivity
    implements AppPublics.BroadcastListenerProvider
{

   /**
    * Found in onRetrieveDisplayObjects, so onBackPressed relies on that step having already run.
    */
   private DrawerLayout drawerLayout;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Only on a fresh start: after a recreation the fragment manager restores the menu fragment
      // by itself, and adding it again would stack a second copy.
      if (savedInstanceState == null)
      {
         getSupportFragmentManager().beginTransaction().add(R.id.menuContainer, new MenuFragment()).commit();
      }
   }

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      drawerLayout = findViewById(R.id.drawerLayout);
      // The search item opens the search timeline
      toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View view)
         {
            // The extra carries a configuration built with the search constant, which the timeline
            // screen reads to choose its content.
            startActivity(new Intent(MainActivity.this, TimelineActivity.class).putExtra(TimelineFragment.TIMELINE_CONFIGURATION_EXTRA,
                new TimelineConfiguration(TimelineConfiguration.TIMELINE_SEARCH)));
         }
      });
   }

   /**
    * The side menu's settings item is broadcast.
    */
   public AppPublics.BroadcastListener getBroadcastListener()
   {
      return new AppPublics.BroadcastListener()
      {
         public IntentFilter getIntentFilter()
         {
            // The action string must equal the one the menu broadcasts, or the settings screen
            // never opens.
            return new IntentFilter("settingsAction");
         }

         public void onReceive(Intent intent)
         {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
         }
      };
   }

   @Override
   public void onBackPressed()
   {
      if (drawerLayout.isDrawerOpen(GravityCompat.START) == true)
      {
         drawerLayout.closeDrawer(GravityCompat.START);
      }
      else
      {
         super.onBackPressed();
      }
   }

}
