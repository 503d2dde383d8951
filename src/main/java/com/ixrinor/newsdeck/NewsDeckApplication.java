/*
 * Sets up app-wide services once per process: authentication, a push sender registered as an
 * interceptor, and an aggregator that gives every activity and fragment an aggregate sharing the
 * same push and analytics senders. It also turns system connectivity changes into a local
 * broadcast, loads the configuration and then cleans up stored articles. Static accessors expose
 * the rotation constant and a font cache.
 */
package com.ixrinor.newsdeck;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import com.ixrinor.newsdeck.app.AnalyticsSender;
import com.ixrinor.newsdeck.app.NewsDeckActivityAggregate;
import com.ixrinor.newsdeck.app.NewsDeckFragmentAggregate;
import com.ixrinor.newsdeck.app.PushSender;
import com.ixrinor.newsdeck.data.ConfigLoader;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * The application: starts the authentication, the configuration loading and the push sender, and
 * gives every screen its aggregate.
 *
 */
public final class NewsDeckApplication
    extends Application
{

   /**
    * The constants that apply to every screen.
    */
   public static final class ApplicationConstants
   {

      /**
       * When false, the screens are locked in the {@link R.integer#screenOrientation} orientation.
       */
      public final boolean canRotate;

      private ApplicationConstants(boolean canRotate)
      {
         this.canRotate = canRotate;
      }
   }

   /**
    * The fonts shipped in the assets.
    */
   public enum Typefaces
   {
      OswaldRegular("fonts/OswaldRegular.ttf");

      private final String assetPath;

      Typefaces(String assetPath)
      {
         this.assetPath = assetPath;
      }
   }

   /**
    * Loads each font once.
    */
   public static final class TypefaceManager
   {

      /**
       * An EnumMap holds at most one typeface per enum constant.
       */
      private final Map<Typefaces, Typeface> typefaces = new EnumMap<>(Typefaces.class);

      /**
       * Synchronized so that two callers asking at once create a font only once; the context is
       * only used on that first load, and later calls return the cached instance.
       */
      public synchronized Typeface getTypeface(Context context, Typefaces typeface)
      {
         if (typefaces.containsKey(typeface) == false)
         {
            // Reads the font from the path its enum constant carries in the assets folder.
            typefaces.put(typeface, Typeface.createFromAsset(context.getAssets(), typeface.assetPath));
         }
         return typefaces.get(typeface);
      }
   }

   private static final Logger log = LoggerFactory.getInstance(NewsDeckApplication.class);

   /**
    * False locks every screen in the resource orientation unless its own annotation allows
    * rotation.
    */
   private static final ApplicationConstants applicationConstants = new ApplicationConstants(false);

   private static final TypefaceManager typefaceManager = new TypefaceManager();

   public static ApplicationConstants getApplicationConstants()
   {
      return applicationConstants;
   }

   public static TypefaceManager getTypefaceManager()
   {
      return typefaceManager;
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      AuthManager.start(this);

      final PushSender pushSender = new PushSender(this, true);
      final AnalyticsSender analyticsSender = new AnalyticsSender(this);
      // The push sender logs the visited pages
      ActivityController.getInstance().registerInterceptor(pushSender);
      // Registered here because Application.onCreate runs before any activity is created, and
      // NewsDeckActivity already reads its aggregate in its own onCreate.
      ActivityController.getInstance().registerAggregator(new ActivityController.Aggregator()
      {
         // The unchecked casts assume every activity and fragment seen here implements Smartable
         // with the matching aggregate type.
         @SuppressWarnings("unchecked")
         public void onCreate(Activity activity, Object component)
         {
            // The component is null for an activity, and the fragment itself for a fragment
            if (component == null)
            {
               ((Smartable<NewsDeckActivityAggregate>) activity).setAggregate(new NewsDeckActivityAggregate(activity, pushSender, analyticsSender));
            }
            else
            {
               ((Smartable<NewsDeckFragmentAggregate>) component).setAggregate(new NewsDeckFragmentAggregate((Fragment) component, pushSender, analyticsSender));
            }
         }
      });

      // The connect screens show a banner when the connectivity changes
      registerReceiver(new BroadcastReceiver()
      {
         @Override
         public void onReceive(Context context, Intent intent)
         {
            // No active network gives a null NetworkInfo, which is sent as false rather than
            // failing.
            final NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Listeners filter on this action string and read the boolean extra under this key, so
            // both must stay unchanged.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("connectivityChangedAction").putExtra("hasConnectivity", networkInfo != null && networkInfo.isConnected()));
         }
      }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

      final ConfigLoader configLoader = new ConfigLoader(log);
      configLoader.loadAppConfig(this);
      configLoader.cleanUpArticles();
   }

}
