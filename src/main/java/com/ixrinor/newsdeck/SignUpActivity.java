/*
 * Hosts the sign-up fragment and listens for a broadcast that closes the connection screens; on
 * that action this screen simply finishes.
 */
package com.ixrinor.newsdeck;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ixrinor.newsdeck.fragment.SignUpFragment;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Displays the interface that allows the user to sign up.
 *
 */
@ActivityAnnotations.ActivityAnnotation(
    contentViewIdentifier = R.layout.default_navigation_activity,
    toolbarIdentifier = R.id.toolbar,
    actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp,
    actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
    fragmentClass = SignUpFragment.class,
    fragmentContainerIdentifier = R.id.fragmentContainer)
public final class SignUpActivity
    extends NewsDeckActivity
    implements AppPublics.BroadcastListenerProvider
{

   public AppPublics.BroadcastListener getBroadcastListener()
   {
      // A new listener is built on each call; it pairs the filter below with the handler that
      // reacts to it.
      return new AppPublics.BroadcastListener()
      {
         public IntentFilter getIntentFilter()
         {
            final IntentFilter filter = new IntentFilter();
            // The same action string is also in SignInActivity's filter, so one broadcast reaches
            // both screens while they listen.
            filter.addAction("closeConnectScreensAction");
            return filter;
         }

         public void onReceive(Intent intent)
         {
            // Only the close action is in the filter, but the action is still checked, so any
            // other intent that arrives is ignored.
            if ("closeConnectScreensAction".equals(intent.getAction()) == true)
            {
               // We close the activity; the sign-in screen beneath, which opened this one, opens
               // the settings.
               finish();
            }
         }
      };
   }

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      toolbar.findViewById(R.id.search).setVisibility(View.GONE);
   }

}
