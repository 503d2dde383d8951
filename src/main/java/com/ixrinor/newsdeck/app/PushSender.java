package com.ixrinor.newsdeck.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.batch.android.json.JSONObject;
import com.ixrinor.newsdeck.batch.BatchWrapper;
import com.ixrinor.newsdeck.batch.PushNotificationSender;
import com.ixrinor.newsdeck.bo.TimelineConfiguration;
import com.ixrinor.newsdeck.bo.realm.Keyword;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.data.query.KeywordQuery;
import com.smartnsoft.droid4me.analytics.AnalyticsLogger;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.log.AndroidLogger;

import io.realm.Realm;

/**
 * Allows to abstract the analytics.
 *
 */
public final class PushSender
    implements PushNotificationSender<JSONObject>, ActivityController.Interceptor
{

  /**
   * Let's use a specific {@link AndroidLogger} for logging messages.
   */
  private final static AndroidLogger log = new AndroidLogger(PushSender.class.getSimpleName());

  /**
   * The tag used to store the opt-in status.
   */
  public static final String PUSH_OPTINS_TAG = "push_optins";

  /**
   * The event to trigger when the user visits a page.
   */
  public static final String VISITED_PAGE_EVENT = "visited_page";

  /**
   * The event to trigger when the user visits keywords.
   */
  public static final String VISITED_KEYWORDS_EVENT = "visited_keywords";

  /**
   * The event to trigger when the user adds an article to his favorites.
   */
  public static final String FAVED_ARTICLE_EVENT = "faved_article";

  public static final String USER_GENDER_ATTRIBUTE = "user_gender";

  public static final String USER_GENDER_MALE_VALUE = "male";

  public static final String USER_GENDER_FEMALE_VALUE = "female";

  public static final String USER_BIRTHDATE_ATTRIBUTE = "user_birthdate";

  public static final String USER_AGE_ATTRIBUTE = "user_age";

  public static final String NB_FAVORITES_ATTRIBUTE = "nb_favorites";

  public static final String USER_CITY_ATTRIBUTE = "user_city";

  public static final String UNDEFINED_VALUE = "undefined";

  /**
   * The context associated to the application.
   */
  private final Context context;

  /**
   * Indicates whether, or not, the {@link PushSender} is enabled.
   */
  private final boolean isEnabled;

  /**
   * Callback for retrieveUserData; the dialog given to that method is handed back unchanged so the
   * listener can dismiss it.
   */
  public interface OnPushSenderDataRetrievedListener
  {

    void onPushSenderDataRetrieved(ProgressDialog progressDialog);

    void onPushSenderDataFailed(ProgressDialog progressDialog, Throwable throwable);
  }

  /**
   * @param context   the context associated to the application
   * @param isEnabled indicates whether, or not, the {@link PushSender} is enabled
   */
  public PushSender(Context context, boolean isEnabled)
  {
    this.context = context;
    this.isEnabled = isEnabled;
    // The wrapper is initialised even when sending is disabled; isEnabled only gates the
    // forwarding calls below.
    BatchWrapper.getInstance().init(context);
  }

  @Override
  public void onLifeCycleEvent(Activity activity, Object anObject, InterceptorEvent anEvent)
  {
    // Logs a page visit when an annotated component is resumed
    if (anObject != null && anEvent == InterceptorEvent.onResume)
    {
      final Class<?> classObject = anObject.getClass();
      if (classObject.getAnnotation(AnalyticsLogger.AnalyticsTagLoggerAnnotation.class) != null)
      {
        logEvent(VISITED_PAGE_EVENT, classObject.getAnnotation(AnalyticsLogger.AnalyticsTagLoggerAnnotation.class).tag());
      }
    }
  }

  @Override
  public void logEvent(String event, String label, JSONObject jsonObject)
  {
    // The debug line is written whether or not sending is enabled, so a disabled instance still
    // shows what would have been sent.
    if (log.isDebugEnabled())
    {
      log.debug("Logging the event '" + event + "' with the label '" + label + "'");
    }

    if (isEnabled)
    {
      BatchWrapper.getInstance().logEvent(event, label, jsonObject);
    }
  }

  @Override
  public void addTag(String collection, String tag)
  {
    if (log.isDebugEnabled())
    {
      log.debug("Adding the tag '" + tag + "' to the collection '" + collection + "'");
    }

    if (isEnabled)
    {
      BatchWrapper.getInstance().addTag(collection, tag);
    }
  }

  @Override
  public void removeTag(String collection, String tag)
  {
    if (log.isDebugEnabled())
    {
      log.debug("Removing the tag '" + tag + "' of the collection '" + collection + "'");
    }

    if (isEnabled)
    {
      BatchWrapper.getInstance().removeTag(collection, tag);
    }
  }

  @Override
  public void updateBooleanAttribute(String key, boolean value)
  {
    // Unlike the other overrides, attribute updates are not written to the debug log.
    if (isEnabled)
    {
      BatchWrapper.getInstance().updateBooleanAttribute(key, value);
    }
  }

  /**
   * Allows to log an event.
   *
   * @param event the event which is fired
   */
  public void logEvent(String event)
  {
    // Passes a null label, and the overload below adds a null payload.
    logEvent(event, null);
  }

  /**
   * Allows to log an event.
   *
   * @param event   the event which is fired
   * @param content the content of the fired event
   */
  public void logEvent(String event, String content)
  {
    logEvent(event, content, null);
  }

  /**
   * Allows to retrieve the data associated to the current user.
   *
   * @param context                               the Android context related to the call
   * @param realm                                 the {@link Realm} from which the data will be retrieved
   * @param progressDialog                        the progress dialog provided to the listener
   * @param onPushSenderDataRetrievedListener     the listener notified once the operation is complete
   */
  public void retrieveUserData(final Context context, Realm realm, final ProgressDialog progressDialog,
      final OnPushSenderDataRetrievedListener onPushSenderDataRetrievedListener)
  {
    // When disabled, the listener is notified at once on the calling thread with the same dialog,
    // so callers always continue. The failure callback is never used on this path.
    if (isEnabled)
    {
      BatchWrapper.getInstance().retrieveUserData(context, realm, progressDialog, onPushSenderDataRetrievedListener);
    }
    else
    {
      onPushSenderDataRetrievedListener.onPushSenderDataRetrieved(progressDialog);
    }
  }

  public void updateUser(final Context context, ProfileData profileData)
  {
    if (isEnabled)
    {
      BatchWrapper.getInstance().updateUser(context, profileData);
    }
  }

  /**
   * clearUser and updatePushOptin use the context given to the constructor, not one supplied by
   * the caller.
   */
  public void clearUser()
  {
    if (isEnabled)
    {
      BatchWrapper.getInstance().clearUser(context);
    }
  }

  /**
   * Updates the push opt-in.
   */
  public void updatePushOptin()
  {
    if (isEnabled)
    {
      BatchWrapper.getInstance().updatePushOptin(context);
    }
  }

  /**
   * Maps the timeline preset to a single event. Preset 0 logs the page "timeline_selection" and 1
   * logs "timeline_twitter". Preset 2 with keywords logs a keywords visit labelled by the first
   * keyword. Any other preset, or a null configuration, logs nothing.
   */
  public void logTimeline(final TimelineConfiguration timelineConfiguration)
  {
    if (timelineConfiguration != null)
    {
      String metricExtraPage = null;
      if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_TWITTER)
      {
        metricExtraPage = "twitter";
      }
      else
      {
        if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_GLOBAL)
        {
          metricExtraPage = "selection";
        }
        else
        {
          if (timelineConfiguration.timelinePreset == TimelineConfiguration.TIMELINE_KEYWORD)
          {
            metricExtraPage = "keyword";

            // On peut récupérer le keyword
            if (timelineConfiguration.keywords != null && !timelineConfiguration.keywords.isEmpty())
            {
              // Only the first keyword is looked up. If its label is missing or empty, nothing is
              // logged, and the early return also skips the "timeline_keyword" page event. The
              // Realm instance opened here is closed before that return.
              final Realm realm = Realm.getDefaultInstance();
              Keyword metricsExtra = KeywordQuery.findFirst(realm, timelineConfiguration.keywords.get(0));
              String metricsKeywordsLabel = metricsExtra != null ? metricsExtra.getLabel() : null;
              if (!TextUtils.isEmpty(metricsKeywordsLabel))
              {
                logEvent(PushSender.VISITED_KEYWORDS_EVENT, metricsKeywordsLabel);
              }
              realm.close();
              return;
            }
          }
        }
      }

      // Reached for presets 0 and 1, and for preset 2 with an empty or null keyword list, which
      // gives "timeline_keyword".
      if (!TextUtils.isEmpty(metricExtraPage))
      {
        logEvent(PushSender.VISITED_PAGE_EVENT, "timeline_" + metricExtraPage);
      }
    }
  }

}
