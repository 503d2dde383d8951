package com.ixrinor.newsdeck;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.batch.android.Batch;
import com.ixrinor.newsdeck.app.NewsDeckActivityAggregate;
import com.ixrinor.newsdeck.app.PushSender;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.crashlytics.android.Crashlytics;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.animation.SimpleAnimationListener;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.SmartSplashScreenActivity;

import io.realm.Realm;

/**
 * The activity that "countdowns" before starting another activity. Avoid to be stuck for an infinity of time.
 *
 */
@LifeCycle.BusinessObjectsRetrievalAsynchronousPolicyAnnotation
public final class NewsDeckSplashScreenActivity
    extends SmartSplashScreenActivity<NewsDeckActivityAggregate, Void>
    implements PushSender.OnPushSenderDataRetrievedListener
{

   /**
    * Expressed in seconds; it is multiplied by 1000 where it is posted, so 5 gives a 5000 ms
    * delay.
    */
   private static final int INTERSTITIAL_TIMEOUT = 5;

   /**
    * Opened in onRetrieveDisplayObjectsCustom and closed in onDestroy. It stays null if the
    * display objects were never retrieved.
    */
   private Realm realm;

   private ImageView logo;

   private AnimatorSet zoomIn;

   private AnimatorSet zoomOut;

   /**
    * Guards alreadyNotify and the wait/notify handshake with the push sender callbacks.
    */
   private final Object synchronizedObject = new Object();

   /**
    * Set once either push sender callback has fired, so a waiter that arrives late does not block.
    */
   private boolean alreadyNotify;

   /**
    * Null until the business objects are over. The zoom-out listener reads it to choose between
    * looping and fading out.
    */
   private Runnable finishRunnable;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Only forces the configured orientation when rotation is disabled. The request is skipped
      // when the orientation already matches.
      if (NewsDeckApplication.getApplicationConstants().canRotate == false)
      {
        final int currentScreenOrientation = getRequestedOrientation();
        final int lockedScreenOrientation = getResources().getInteger(R.integer.screenOrientation);
        if (currentScreenOrientation != lockedScreenOrientation)
        {
          setRequestedOrientation(lockedScreenOrientation);
        }
      }
   }

   @Override
   protected void onStart()
   {
      super.onStart();
      Batch.onStart(this);
   }

   @Override
   protected void onStop()
   {
      Batch.onStop(this);
      super.onStop();
   }

   @Override
   protected void onDestroy()
   {
      // Null when onRetrieveDisplayObjectsCustom never ran.
      if (realm != null)
      {
         realm.close();
      }
      Batch.onDestroy(this);
      super.onDestroy();
   }


   /**
    * Success path: wakes the thread blocked in onRetrieveBusinessObjectsCustom.
    */
   public void onPushSenderDataRetrieved(ProgressDialog progressDialog)
   {
      notifyObject();
   }

   /**
    * A failure also releases the waiting thread, so the splash screen still moves on to the next
    * activity.
    */
   public void onPushSenderDataFailed(ProgressDialog progressDialog, Throwable throwable)
   {
      if (log.isErrorEnabled())
      {
         log.error("Cannot retrieved the user data", throwable);
      }
      // Connectivity problems are only logged, not reported to Crashlytics.
      if (ActivityController.IssueAnalyzer.isAConnectivityProblem(throwable) == false)
      {
         Crashlytics.logException(throwable);
      }
      notifyObject();
   }

   @Override
   protected void onNewIntent(Intent intent)
   {
      // We warn Batch that the current Activity receives a new Intent
      Batch.onNewIntent(this, intent);
      super.onNewIntent(intent);
   }

   @Override
   protected Class<? extends Activity> getNextActivity()
   {
      return MainActivity.class;
   }

   @Override
   protected void onRetrieveDisplayObjectsCustom()
   {
      // We load the layout of the activity
      setContentView(R.layout.splashscreen_activity);
      // We load the realm
      realm = Realm.getDefaultInstance();
      // We load the logo
      logo = findViewById(R.id.logo);
      // We launch the zoom in zoom out animation
      startZoomInZoomOutAnimation();
   }

   /**
    * Blocks until the push sender reports success or failure, or, for an unauthenticated user, for
    * 1.5 s.
    */
   @Override
   protected Void onRetrieveBusinessObjectsCustom() throws LifeCycle.BusinessObjectUnavailableException
   {
      // We ask the user if he is authenticated, if it's not the case then we wait for 1.5s
      // otherwise we retrieve the user
      if (AuthManager.isAuthenticated() == true)
      {
         // We retrieve the user
         getAggregate().getPushSender().retrieveUserData(this, realm, null, this);
         // We wait for its end
         synchronized (synchronizedObject)
         {
            try
            {
               // If the callback already ran before this block took the lock, its notify was lost,
               // and waiting would never return.
               if (alreadyNotify == false)
               {
                  synchronizedObject.wait();
               }
            }
            catch (InterruptedException exception)
            {
               // On interruption, processing carries on as if the retrieval had completed.
               if (log.isWarnEnabled())
               {
                  log.warn("Cannot wait for the synchronized object", exception);
               }
            }
         }
      }
      else
      {
         // We completely clear the current user
         try
         {
            // The user data is cleared before the pause, so an unauthenticated start never keeps a
            // stale user.
            getAggregate().getPushSender().clearUser();
            Thread.sleep(1500);
         }
         catch (InterruptedException exception)
         {
            if (log.isWarnEnabled())
            {
               log.warn("Cannot sleep the splashscreen", exception);
            }
         }
      }
      return null;
   }

   @Override
   protected void onRetrieveBusinessObjectsCustomOver(Void businessObject, Runnable finishRunnable)
   {
      // Once this is set, the next end of the zoom-out starts the fade instead of another zoom
      // cycle.
      this.finishRunnable = finishRunnable;
      // We wait for the end of the timeout
      getHandler().postDelayed(new Runnable()
      {
         public void run()
         {
         }
      }, INTERSTITIAL_TIMEOUT * 1000);
   }

   /**
    * Launch the final animation.
    */
   private void startFinalAnimation(final Runnable finishRunnable)
   {
      // We got an alpha animation
      final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
      // The logo fades from opaque to transparent over 500 ms, speeding up towards the end.
      alphaAnimation.setInterpolator(new AccelerateInterpolator());
      alphaAnimation.setDuration(500);
      alphaAnimation.setAnimationListener(new SimpleAnimationListener()
      {
         @Override
         public void onAnimationEnd(Animation animation)
         {
            // Hidden explicitly because a view animation does not keep its final alpha, and the
            // logo would reappear.
            logo.setVisibility(View.INVISIBLE);
            // At the end of the animation, we launch the real finish runnable
            finishRunnable.run();
         }
      });
      logo.startAnimation(alphaAnimation);
   }

   /**
    * A nice zoom in zoom out animation for the logo.
    */
   private void startZoomInZoomOutAnimation()
   {
      // We configure the first animation : the zoom in
      final ObjectAnimator scaleZoomInXAnimation = ObjectAnimator.ofFloat(logo, "scaleX", 1.2f);
      final ObjectAnimator scaleZoomInYAnimation = ObjectAnimator.ofFloat(logo, "scaleY", 1.2f);
      zoomIn = new AnimatorSet();
      // Each half lasts 1000 ms, so a full cycle takes 2 s. The fade can therefore start up to
      // about 2 s after finishRunnable is set.
      zoomIn.setDuration(1000);
      zoomIn.playTogether(scaleZoomInXAnimation, scaleZoomInYAnimation);
      // We configure the second animation : the zoom out
      final ObjectAnimator scaleZoomOutXAnimation = ObjectAnimator.ofFloat(logo, "scaleX", 1.0f);
      final ObjectAnimator scaleZoomOutYAnimation = ObjectAnimator.ofFloat(logo, "scaleY", 1.0f);
      zoomOut = new AnimatorSet();
      zoomOut.setDuration(1000);
      zoomOut.playTogether(scaleZoomOutXAnimation, scaleZoomOutYAnimation);
      // We manage the end of an animation
      zoomIn.addListener(new SimpleAnimatorListener()
      {
         @Override
         public void onAnimationEnd(Animator animation)
         {
            // It's the time to zoom out
               zoomOut.start();
         }
      });
      // Loops zoom in and zoom out until the business objects are over, then runs the final fade
      // once.
      zoomOut.addListener(new SimpleAnimatorListener()
      {
         @Override
         public void onAnimationEnd(Animator animation)
         {
            if (finishRunnable != null)
            {
               startFinalAnimation(finishRunnable);
            }
            else
            {
               zoomIn.start();
            }
         }
      });
      // At the end we will be waiting for the data
      zoomIn.start();
   }

   /**
    * Notifies that the expected operation has finish.
    */
   private void notifyObject()
   {
      synchronized (synchronizedObject)
      {
         synchronizedObject.notify();
         // Set under the same lock as notify, so the waiter either sees the flag or is already
         // waiting.
         alreadyNotify = true;
      }
   }

   /**
    * A listener that do nothing by default. Helps if you do not need
    * to implement all the listener methods.
    *
    */
   private static abstract class SimpleAnimatorListener
       implements Animator.AnimatorListener
   {

      /**
       * Empty defaults let the anonymous listeners override only onAnimationEnd.
       */
      @Override
      public void onAnimationStart(Animator animation)
      {
         // Do nothing by default
      }

      @Override
      public void onAnimationEnd(Animator animation)
      {
         // Do nothing by default
      }

      @Override
      public void onAnimationCancel(Animator animation)
      {
         // Do nothing by default
      }

      @Override
      public void onAnimationRepeat(Animator animation)
      {
         // Do nothing by default
      }
   }
}
