/*
 * Extends the library's activity aggregate with the push and analytics senders, which the
 * application creates once and passes to every activity's aggregate, so all screens share the same
 * instances.
 */
package com.ixrinor.newsdeck.app;

import android.app.Activity;

import com.smartnsoft.droid4me.ext.app.ActivityAggregate;

/**
 * What every activity shares: the push and the analytics senders.
 *
 */
public final class NewsDeckActivityAggregate
    extends ActivityAggregate
{

  private final PushSender pushSender;

  private final AnalyticsSender analyticsSender;

  public NewsDeckActivityAggregate(Activity activity, PushSender pushSender, AnalyticsSender analyticsSender)
  {
    super(activity);
    this.pushSender = pushSender;
    this.analyticsSender = analyticsSender;
  }

  public PushSender getPushSender()
  {
    return pushSender;
  }

  public AnalyticsSender getAnalyticsSender()
  {
    return analyticsSender;
  }

}
