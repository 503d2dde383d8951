/*
 * Fragment counterpart of the activity aggregate: it carries the same push and analytics sender
 * instances that the application gives every activity, so fragments log through them too.
 */
package com.ixrinor.newsdeck.app;

import android.support.v4.app.Fragment;

import com.smartnsoft.droid4me.ext.app.FragmentAggregate;

/**
 * What every fragment shares: the push and the analytics senders.
 *
 */
public final class NewsDeckFragmentAggregate
    extends FragmentAggregate
{

  private final PushSender pushSender;

  private final AnalyticsSender analyticsSender;

  public NewsDeckFragmentAggregate(Fragment fragment, PushSender pushSender, AnalyticsSender analyticsSender)
  {
    super(fragment);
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
