package com.ixrinor.newsdeck.app;

import com.smartnsoft.droid4me.log.AndroidLogger;

/**
 * Sends the analytics events and screens. No analytics service is bundled, so they are logged.
 *
 */
public final class AnalyticsSender
{

  private final static AndroidLogger log = new AndroidLogger(AnalyticsSender.class.getSimpleName());

  public void logEvent(String category, String action)
  {
    logEvent(category, action, null);
  }

  public void logEvent(String category, String action, String label)
  {
    if (log.isInfoEnabled())
    {
      log.info("Event '" + category + "' / '" + action + "'" + (label == null ? "" : " / '" + label + "'"));
    }
  }

  public void sendScreen(String screenName)
  {
    if (log.isInfoEnabled())
    {
      log.info("Screen '" + screenName + "'");
    }
  }

}
