/*
 * Mirrors the signed-in user's profile and notification preferences into the Batch SDK as
 * identifier, attributes and tags, and forwards event tracking and tag edits. getInstance lazily
 * creates one shared instance. retrieveUserData runs a profile request and then an options request
 * off the main thread. When both complete, it reads the profile from Realm on the main thread and
 * passes it to updateUser. updateUser first calls clearUser, which wipes Batch user data and
 * re-adds opt-in tags through updatePushOptin, and then writes the profile attributes. init sets
 * the SDK configuration, push sender id, notification icon and notification color.
 */
package com.ixrinor.newsdeck.batch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.batch.android.Batch;
import com.batch.android.BatchUserDataEditor;
import com.batch.android.Config;
import com.batch.android.json.JSONObject;
import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.app.PushSender;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.bo.realm.UserData;
import com.ixrinor.newsdeck.bo.realm.UserTitle;
import com.ixrinor.newsdeck.data.query.ProfileDataQuery;
import com.ixrinor.newsdeck.fragment.SettingsFragment;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.request.GetUserOptionsRequest;
import com.ixrinor.newsdeck.ws.request.GetUserProfileOrMemberRequest;
import com.smartnsoft.droid4me.log.AndroidLogger;

import io.realm.Realm;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Years;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Simple wrapper around the Batch SDK
 *
 */

public final class BatchWrapper
        implements PushNotificationSender<JSONObject> {

    /**
     * Double-checked locking. The outer check avoids taking the lock once the instance exists. The
     * inner check stops two threads that both saw null from each creating an instance. This relies
     * on the field being volatile.
     */
    public final static BatchWrapper getInstance() {
        if (BatchWrapper.instance == null) {
            synchronized (BatchWrapper.class) {
                if (BatchWrapper.instance == null) {
                    BatchWrapper.instance = new BatchWrapper();
                }
            }
        }
        return BatchWrapper.instance;
    }

    private final static AndroidLogger log = new AndroidLogger(BatchWrapper.class.getSimpleName());

    /**
     * Volatile, so a thread that reads the field outside the lock sees a fully constructed
     * instance.
     */
    private static volatile BatchWrapper instance = null;

    @Override
    public void logEvent(String action, String label, JSONObject customData) {
        // customData is passed through unchanged, and the interface contract allows it to be null.
        Batch.User.trackEvent(action, label, customData);
    }

    @Override
    public void addTag(String collection, String label) throws IllegalArgumentException {
        // Both arguments are checked before an editor is opened, so a null never reaches the SDK
        // and nothing is saved when the check fails.
        if (collection == null || label == null) {
            throw new IllegalArgumentException("The collection argument and the label argument cannot be null");
        }
        // Each call opens its own editor and saves it at once, so every tag change is saved by
        // itself rather than batched with other edits.
        Batch.User.editor().addTag(collection, label).save();
    }

    @Override
    public void removeTag(String collection, String label) throws IllegalArgumentException {
        if (collection == null || label == null) {
            throw new IllegalArgumentException("The collection argument and the label argument cannot be null");
        }
        Batch.User.editor().removeTag(collection, label).save();
    }

    @Override
    public void updateBooleanAttribute(String attributeKey, boolean value) {
        Batch.User.editor().setAttribute(attributeKey, value).save();
    }

    /**
     * Resets the identifier, the attributes and all tags. updatePushOptin adds the opt-in tags
     * back through its own editor, saved after this one.
     */
    public void clearUser(Context context) {
        BatchUserDataEditor batchUserDataEditor = Batch.User.editor();
        batchUserDataEditor.setIdentifier(null);
        batchUserDataEditor.clearAttributes();
        batchUserDataEditor.clearTags();
        batchUserDataEditor.save();
        updatePushOptin(context);
    }

    /**
     * Chains two requests. The profile result only triggers the options request, and the Long
     * values it emits are ignored in onNext. Batch is updated only in onCompleted, which is
     * reached after both requests succeed. If the listener is not null, it gets the progress
     * dialog back on success and on failure.
     */
    public void retrieveUserData(final Context context, final Realm realm, final ProgressDialog progressDialog, final PushSender.OnPushSenderDataRetrievedListener onPushSenderDataRetrievedListener) {
        // The id is read once, so both requests and the later Realm lookup use the same user even
        // if the signed-in user changes meanwhile.
        final long currentUserId = AuthManager.getCurrentUserId();
        GetUserProfileOrMemberRequest getUserProfileOrMemberRequest = new GetUserProfileOrMemberRequest(currentUserId);
        // flatMap ignores the profile value itself. The options request starts once the profile
        // request emits, and an error in either request ends the chain in onError.
        getUserProfileOrMemberRequest.asObservable().flatMap(new Func1<ProfileData, Observable<Long>>() {
            @Override
            public Observable<Long> call(ProfileData profileData) {
                GetUserOptionsRequest getUserOptionsRequest = new GetUserOptionsRequest(currentUserId);
                return getUserOptionsRequest.asObservable();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                                    SmartSubscriber<Long>() {

                                                                                                        @Override
                                                                                                        public void onCompleted() {
                                                                                                            // findFirst may return null; updateUser then only
                                                                                                            // clears the user and restores the opt-in tags.
                                                                                                            final ProfileData currentUserProfile = ProfileDataQuery.findFirst(realm, currentUserId);
                                                                                                            if (log.isDebugEnabled()) {
                                                                                                                log.debug("The user profile and options has been retrieved");
                                                                                                            }
                                                                                                            BatchWrapper.this.updateUser(context, currentUserProfile);
                                                                                                            if (onPushSenderDataRetrievedListener != null) {
                                                                                                                onPushSenderDataRetrievedListener.onPushSenderDataRetrieved(progressDialog);
                                                                                                            }
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onError(final Throwable throwable) {
                                                                                                            super.onError(throwable);
                                                                                                            if (log.isWarnEnabled()) {
                                                                                                                log.warn("Can not retrieve the Profile data", throwable);
                                                                                                            }
                                                                                                            if (onPushSenderDataRetrievedListener != null) {
                                                                                                                onPushSenderDataRetrievedListener.onPushSenderDataFailed(progressDialog, throwable);
                                                                                                            }
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onNext(Long l) {

                                                                                                        }
                                                                                                    });

    }

    /**
     * Always starts from a cleared Batch user, so attributes of a previous user never remain. When
     * the profile or its user data is null, nothing beyond the clearing is written.
     */
    public void updateUser(Context context, ProfileData currentUserProfile) {
        clearUser(context);
        BatchUserDataEditor batchUserDataEditor = Batch.User.editor();
        if (currentUserProfile != null && currentUserProfile.getUserData() != null) {
            final UserData userData = currentUserProfile.getUserData();
            batchUserDataEditor.setIdentifier(String.valueOf(userData.getIdentifier()));
            // Gender is written even when the title is null, with the value "undefined".
            batchUserDataEditor.setAttribute("user_gender", getUserGender(userData.getTitleEnum()));
            if (!TextUtils.isEmpty(currentUserProfile.getUserData().getCity())) {
                batchUserDataEditor.setAttribute("user_city", userData.getCity());
            }
            // Birthdate and age are set together, and only when a birthday is known. Age is
            // computed at the time of the call, so a stored age goes stale until updateUser runs
            // again.
            if (currentUserProfile.getUserData().getBirthday() != null) {
                batchUserDataEditor.setAttribute("user_birthdate", userData.getBirthday());
                batchUserDataEditor.setAttribute("user_age", getUserAge(userData.getBirthday()));
            }
            // The favorites count is written even when it is zero.
            batchUserDataEditor.setAttribute("nb_favorites", currentUserProfile.getNumberOfFavorite());
            // The save happens only inside this branch; when user data is missing, this editor is
            // dropped unsaved.
            batchUserDataEditor.save();
        }
    }

    public void init(Context context) {
        if (log.isDebugEnabled()) {
            log.debug("Init the batch SDK");
        }
        Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
        Batch.Push.setGCMSenderId("YOUR_GCM_SENDER_ID");
        Batch.Push.setSmallIconResourceId(R.drawable.icon_notification);
        Batch.Push.setNotificationsColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void updatePushOptin(Context context) {
        if (log.isDebugEnabled()) {
            log.debug("Updating PushOptin");
        }
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final BatchUserDataEditor batchUserDataEditor = Batch.User.editor();
        // Clearing first makes the opt-in tags match the current preferences exactly, so a
        // switched-off item loses its tag. clearTags removes tags in every collection, so tags
        // added through addTag are dropped too.
        batchUserDataEditor.clearTags();
        for (final SettingsFragment.NotificationItem notificationItem : SettingsFragment.NotificationItem.values()) {
            // A missing preference counts as enabled, so every NotificationItem is opted in until
            // the user turns it off. Each enabled item adds "notifications_" plus its tag to
            // "push_optins"; for example, tag "sport" gives "notifications_sport".
            if (sharedPreferences.getBoolean("notifications_" + notificationItem.tag, true) == true) {
                batchUserDataEditor.addTag("push_optins", "notifications_" + notificationItem.tag);
            }
        }
        batchUserDataEditor.save();
    }

    private int getUserAge(Date birthday) {
        // yearsBetween counts only complete years. A birthday one day short of 30 years ago gives
        // 29, and the value becomes 30 on the birthday itself.
        return Years.yearsBetween(new DateTime(birthday), DateTime.now()).getYears();
    }

    private String getUserGender(UserTitle userTitle) {
        // MR maps to "male", any other non-null title maps to "female", and null maps to
        // "undefined".
        return userTitle != null ? userTitle == UserTitle.MR ? "male" : "female" : "undefined";
    }

}
