package com.ixrinor.newsdeck.util;

import com.crashlytics.android.Crashlytics;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

import rx.Subscriber;

/**
 * A subscriber that, in case of error (that is not a connectivity problem), log it to Crashlytics.
 */
public class SmartSubscriber<BusinessObjectType> extends Subscriber<BusinessObjectType> {

  private final static Logger log = LoggerFactory.getInstance(SmartSubscriber.class.getSimpleName());

  /**
   * It does not provide any action for processing the notification sent.
   */
  @Override
  public void onNext(BusinessObjectType businessObject) {
  }

  /**
   * Logs the thrown error, but after a filtering on what makes sense to log (for example, it is not
   * interesting to log "no Internet connectivity" exceptions).
   */
  @Override
  public void onError(Throwable throwable) {
    if (!ActivityController.IssueAnalyzer.isAConnectivityProblem(throwable)) {
      Crashlytics.getInstance();
      Crashlytics.logException(throwable);
    }
    if (log.isErrorEnabled()) {
      log.error("Error in a subscription: ", throwable);
    }
  }

  /**
   * Completion needs no action.
   */
  @Override
  public void onCompleted() {
  }

}
