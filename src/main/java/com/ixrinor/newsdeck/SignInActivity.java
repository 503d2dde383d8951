package com.ixrinor.newsdeck;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;
import android.view.View;

import com.ixrinor.newsdeck.fragment.ForgottenPasswordFragment;
import com.ixrinor.newsdeck.fragment.SignInFragment;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.ext.app.ActivityAggregate;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;

/**
 * Displays the interface that allows the user to connect with its credentials.
 *
 */
@ActivityAnnotations.ActivityAnnotation(
    contentViewIdentifier = R.layout.default_navigation_activity,
    toolbarIdentifier = R.id.toolbar,
    actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp,
    actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle,
    fragmentClass = SignInFragment.class,
    fragmentContainerIdentifier = R.id.fragmentContainer)
public final class SignInActivity
    extends NewsDeckActivity
    implements AppPublics.BroadcastListenerProvider
{

   /**
    * Requests that we open the forgotten password activity.
    */
   public static final String OPEN_FORGOTTEN_PASSWORD_ACTION = "OPEN_FORGOTTEN_PASSWORD";

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Forwards the result to the opened fragment, which is expected to exist.
      super.onActivityResult(requestCode, resultCode, data);
      // We transmit the result to the inner fragment
      getAggregate().getOpenedFragment().onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Listens for two actions: opening the forgotten password form, and closing the connect
    * screens.
    */
   public AppPublics.BroadcastListener getBroadcastListener()
   {
      return new AppPublics.BroadcastListener()
      {
         public IntentFilter getIntentFilter()
         {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(OPEN_FORGOTTEN_PASSWORD_ACTION);
            // This literal must match the one sent by the sender and the one used in
            // SignUpActivity.
            filter.addAction("closeConnectScreensAction");
            return filter;
         }

         public void onReceive(Intent intent)
         {
            // The replacement is added to the back stack, so Up or back returns to the sign-in
            // form.
            if (OPEN_FORGOTTEN_PASSWORD_ACTION.equals(intent.getAction()) == true)
            {
               // We replace the fragment with the forgotten one
               getAggregate().addOrReplaceFragment(ForgottenPasswordFragment.class,
                  R.id.fragmentContainer, true, null, null, null,
                  ActivityAggregate.FragmentTransactionType.Replace);
            }
            else if ("closeConnectScreensAction".equals(intent.getAction()) == true)
            {
               // We close the activity
               final Intent settingsIntent = new Intent(SignInActivity.this, SettingsActivity.class);
               // Settings is opened before finishing, so the sign-in screen does not stay in the
               // task.
               startActivity(settingsIntent);
               finish();
            }
         }
      };
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch (item.getItemId())
      {
         // Up first pops the fragment back stack, so from the forgotten password form it returns
         // to sign-in instead of leaving.
         case android.R.id.home:
            // This is really called "Up" button so here we have to manage the back pressed
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
               getSupportFragmentManager().popBackStackImmediate();
               return true;
            }
            // No fragment in the back stack, so we let the default behavior
         default:
            // Reached by fall-through from home when the back stack is empty.
            return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      toolbar.findViewById(R.id.search).setVisibility(View.GONE);
   }

}
