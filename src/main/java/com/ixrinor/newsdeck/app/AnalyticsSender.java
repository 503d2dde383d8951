/*
 * Wraps one Google Analytics tracker, built from the tracking id in the string resources, and
 * sends event and screen-view hits through it.
 */
package com.ixrinor.newsdeck.app;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrinor.newsdeck.R;

/**
 * Sends the analytics events and screens to the application's Google Analytics tracker.
 *
 */
public final class AnalyticsSender
{

  private final Tracker tracker;

  public AnalyticsSender(Context context)
  {
    tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_trackingId));
  }

  public void logEvent(String category, String action)
  {
    // The two-argument form sends the event with a null label.
    logEvent(category, action, null);
  }

  public void logEvent(String category, String action, String label)
  {
    tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
  }

  public void sendScreen(String screenName)
  {
    // The screen name is set on the tracker, so it also applies to hits sent after this one until
    // it is changed.
    tracker.setScreenName(screenName);
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

}
