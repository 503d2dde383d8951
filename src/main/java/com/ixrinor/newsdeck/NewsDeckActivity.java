/*
 * Base of the app's screens. On creation it may lock the orientation and, for screens marked as
 * needing a signed-in user, redirect to sign-in and finish. Once views are found it keeps the
 * aggregate's toolbar in a shared field, which subclasses read after calling up to this step. It
 * also offers pushFilters, which sends the user's excluded content types to the server on an I/O
 * thread and delivers the answer on the main thread.
 */
package com.ixrinor.newsdeck;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.ixrinor.newsdeck.app.NewsDeckActivityAggregate;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.ws.request.UpdateMoreInfoUserRequest;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.droid4me.support.v7.app.SmartAppCompatActivity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.realm.Realm;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The base of every screen but the splash one.
 *
 */
public abstract class NewsDeckActivity
    extends SmartAppCompatActivity<NewsDeckActivityAggregate>
{

   /**
    * Marks the screens that need a signed-in user: a signed-out user is sent to the sign-in screen,
    * which opens the screen once signed in.
    */
   @Retention(RetentionPolicy.RUNTIME)
   @Target(ElementType.TYPE)
   public @interface BelongToUserRegistration
   {
   }

   /**
    * The annotation's toolbar, null when the screen has none.
    */
   protected Toolbar toolbar;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      final ActivityAnnotations.ActivityAnnotation activityAnnotation = getAggregate().getActivityAnnotation();
      // The orientation is locked like the splash screen's, unless the screen may rotate
      if (NewsDeckApplication.getApplicationConstants().canRotate == false && (activityAnnotation == null || activityAnnotation.canRotate() == false))
      {
         // Locks only when both the application constant and the screen's annotation forbid
         // rotation; a screen annotated with canRotate = true keeps free rotation.
         setRequestedOrientation(getResources().getInteger(R.integer.screenOrientation));
      }
      if (getClass().isAnnotationPresent(BelongToUserRegistration.class) == true && AuthManager.isAuthenticated() == false)
      {
         startActivity(new Intent(this, SignInActivity.class).putExtra(ActivityController.CALLING_INTENT, getIntent()));
         // Finishing right away leaves only the sign-in screen on the stack, so the back key
         // cannot return to this protected screen.
         finish();
      }
   }

   @Override
   public void onRetrieveDisplayObjects()
   {
      super.onRetrieveDisplayObjects();
      toolbar = getAggregate().getToolbar();
   }

   /**
    * Sends the content types the user excluded in the settings to the server.
    */
   public void pushFilters(Subscriber<Void> subscriber)
   {
      final Realm realm = Realm.getDefaultInstance();
      try
      {
         // The excluded types are queried while the Realm is open; the instance is closed as soon
         // as subscribe returns, whatever the request later does.
         new UpdateMoreInfoUserRequest(AuthManager.getCurrentUserId(), ConfigQuery.findAllExcludedTypes(realm, true)).asObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
      }
      finally
      {
         realm.close();
      }
   }

}
