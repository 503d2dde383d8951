/*
 * Keeps the signed-in user's id and an API token in the default SharedPreferences, and offers the
 * email, account-creation, Facebook and Twitter sign-in flows and sign-out as RxJava Observables.
 * Each sign-in ends in writeUserData. It stores the server's UserData in Realm, records the id
 * through setUserId and restarts the user-options request. setUserId pushes each changed id into a
 * BehaviorSubject, and the subject's filtered subscriber loads that user's bookmarks. start must
 * run before any other static method, because they all go through the singleton, and activity
 * results must be forwarded through onActivityResult so the Facebook and Twitter login callbacks
 * fire.
 */
package com.ixrinor.newsdeck.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.TwitterUser;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.ConfigFilter;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.bo.realm.UserData;
import com.ixrinor.newsdeck.data.query.ArticleQuery;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.data.query.UserDataQuery;
import com.ixrinor.newsdeck.fragment.NewsDeckFragment;
import com.ixrinor.newsdeck.util.SmartSubscriber;
import com.ixrinor.newsdeck.ws.request.AuthenticateRequest;
import com.ixrinor.newsdeck.ws.request.CreateUserResquest;
import com.ixrinor.newsdeck.ws.request.FacebookConnectRequest;
import com.ixrinor.newsdeck.ws.request.GetUserBookmarksListRequest;
import com.ixrinor.newsdeck.ws.request.GetUserOptionsRequest;
import com.ixrinor.newsdeck.ws.request.GetUserProfileOrMemberRequest;
import com.ixrinor.newsdeck.ws.request.LogoutRequest;
import com.ixrinor.newsdeck.ws.request.TwitterConnectRequest;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.smartnsoft.droid4me.log.AndroidLogger;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import io.realm.Realm;

import java.util.List;

import retrofit2.Call;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

public final class AuthManager {
    private static final String PREFERENCES_KEY_USER_ID = "com.ixrinor.newsdeck.preferences.USER_ID";
    private static final String PREFERENCES_KEY_API_TOKEN = "com.ixrinor.newsdeck.preferences.API_KEY";
    /**
     * Sentinel for "no signed-in user": getUserId returns it when the preference is absent, and
     * signOut writes it back.
     */
    private static final long NO_USER = -1;

    private static final AndroidLogger log = new AndroidLogger(AuthManager.class.getSimpleName());
    /**
     * Set only by start; every static method dereferences it, so calling one before start throws a
     * NullPointerException.
     */
    private static AuthManager instance = null;
    /**
     * Contains user data
     */
    private final SharedPreferences sharedPreferences;
    /**
     * Current user
     */
    private final BehaviorSubject<Long> userIdSubject;

    private final CompositeSubscription subscriptions;

    private final FacebookAuthManager facebookManager;
    private final TwitterAuthManager twitterAuthManager;

    /**
     * Static so writeUserData can find the previous user-options request and unsubscribe it before
     * starting a new one.
     */
    private static Subscription userOptionsSubscription;

    /**
     * Call once from the Application, before any other method; a second call replaces the
     * singleton and initializes the SDKs again.
     */
    public static void start(final Application app) {
        instance = new AuthManager(app);

        AppEventsLogger.activateApp(app);
    }

    /**
     * Twitter is initialized here with the consumer key and secret from string resources, before
     * any TwitterAuthManager login or TwitterCore session lookup can use it.
     */
    private AuthManager(final Context context) {
        TwitterConfig twitterConfig = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(
                        context.getString(R.string.twitter_consumer_key),
                        context.getString(R.string.twitter_consumer_secret)))
                .debug(false)
                .build();
        Twitter.initialize(twitterConfig);

        facebookManager = new FacebookAuthManager(context.getApplicationContext());
        twitterAuthManager = new TwitterAuthManager();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        subscriptions = new CompositeSubscription();

        // The subject is seeded with NO_USER rather than the stored id, so a new subscriber to
        // currentUserId gets NO_USER until setUserId pushes a different value. The filter keeps
        // the sentinel, for example the one signOut pushes, from reaching loadUserData. This
        // subscription is not added to the composite and lives as long as the manager.
        userIdSubject = BehaviorSubject.create(NO_USER);
        userIdSubject.filter(new Func1<Long, Boolean>() {
            @Override
            public Boolean call(final Long userId) {
                return userId != NO_USER;
            }
        }).subscribe(new Action1<Long>() {
            @Override
            public void call(final Long userId) {
                loadUserData(userId);
            }
        });
    }

    /**
     * SmartSubscriber handles the response; this override only adds a debug log. Each subscription
     * goes into the composite, which nothing here clears, so every id change adds one more.
     */
    private void loadUserData(final long userId) {
        subscriptions.add(new GetUserBookmarksListRequest(1, 50, userId).asObservable().subscribe(new SmartSubscriber<ResponseData<List<Article>>>() {
            @Override
            public void onNext(ResponseData<List<Article>> businessObject) {
                super.onNext(businessObject);
                if (log.isDebugEnabled()) {
                    log.debug("Loaded bookmarks for user: " + userId);
                }
            }
        }));
    }

    /**
     * Both managers receive every result; Twitter's handling is skipped until a login has created
     * its client.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        instance.facebookManager.onActivityResult(requestCode, resultCode, data);
        instance.twitterAuthManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Has no effect if no Twitter login has started.
     */
    public static void cancelTwitterAuthorize() {
        instance.twitterAuthManager.cancelTwitterAuthorize();
    }

    // USER DATA MANAGEMENT METHODS
    public static boolean isAuthenticated() {
        // Reads the stored preference, not the subject, so it matches what setUserId last wrote.
        return getCurrentUserId() != NO_USER;
    }

    /**
     * The lookup uses the stored id, which is NO_USER after sign-out; the caller owns the Realm
     * and must keep it open while it uses the returned object.
     */
    public static UserData getCurrentUser(final Realm realm) {
        final long identifier = getCurrentUserId();
        return UserDataQuery.findFirst(realm, identifier);
    }

    /**
     * Returns the current user identifier or {@link #NO_USER} if no user is signed in
     *
     * @return the current user {@link UserData#getIdentifier identifier} or {@link #NO_USER}
     */
    public static long getCurrentUserId() {
        return getUserId();
    }

    /**
     * Allows to check if the current user has changed
     *
     * @return an {@link Observable} which will emit any new user
     */
    public static Observable<Long> currentUserId() {
        return instance.userIdSubject;
    }

    public static String getApiToken() {
        // Empty string when no token has been stored.
        return instance.sharedPreferences.getString(PREFERENCES_KEY_API_TOKEN, "");
    }

    public static void setApiToken(String apiToken) {
        String previousToken = getApiToken();
        // An unchanged token skips the preference write.
        if (!previousToken.equals(apiToken)) {
            SharedPreferences.Editor editor = instance.sharedPreferences.edit();
            editor.putString(PREFERENCES_KEY_API_TOKEN, apiToken);
            editor.apply();
        }
    }

    /**
     * The order is authenticate, then writeUserData, then fetch the profile, then reread the
     * username. The profile request needs getCurrentUserId to hold the new id, which only holds
     * once writeUserData has run. The username that writeUserData returns is dropped by the
     * flatMap, so the emitted name is the one read back from Realm.
     */
    public static Observable<String> signInWithEmailAndPassword(String email, String password) {
        return new AuthenticateRequest(email, password)
                .asObservable()
                .map(new Func1<UserData, String>() {
                    @Override
                    public String call(final UserData userData) {
                        return writeUserData(userData);
                    }
                })
                .flatMap(new Func1<String, Observable<ProfileData>>() {
                    @Override
                    public Observable<ProfileData> call(final String username) {
                        return new GetUserProfileOrMemberRequest(getCurrentUserId())
                                .asObservable();
                    }
                })
                .map(new Func1<ProfileData, String>() {
                    @Override
                    public String call(final ProfileData profileData) {
                        // This Realm is opened on whatever thread the profile response arrives on.
                        // The username String is read out before close, because Realm objects
                        // can't be used after their instance closes.
                        final Realm realm = Realm.getDefaultInstance();
                        final UserData userData = getCurrentUser(realm);
                        final String username = userData.getUsername();
                        realm.close();
                        return username;
                    }
                });
    }

    public static Observable<String> createAccountWithEmail(String username, String email, String password, String confirmPassword) {
        // Same chain as signInWithEmailAndPassword, except that it begins with an account-creation
        // request instead of authentication.
        return new CreateUserResquest(username, email, password, confirmPassword)
                .asObservable()
                .map(new Func1<UserData, String>() {
                    @Override
                    public String call(final UserData userData) {
                        return writeUserData(userData);
                    }
                })
                .flatMap(new Func1<String, Observable<ProfileData>>() {
                    @Override
                    public Observable<ProfileData> call(final String username) {
                        return new GetUserProfileOrMemberRequest(getCurrentUserId())
                                .asObservable();
                    }
                })
                .map(new Func1<ProfileData, String>() {
                    @Override
                    public String call(final ProfileData profileData) {
                        final Realm realm = Realm.getDefaultInstance();
                        final UserData userData = getCurrentUser(realm);
                        final String username = userData.getUsername();
                        realm.close();
                        return username;
                    }
                });
    }

    public static Observable<String> signInWithFacebook(NewsDeckFragment fragment) {
        // The order is the login dialog, a profile fetch, a read of the current profile, the Graph
        // email request, the connect request with the profile's id, name and email, and finally
        // writeUserData. A cancelled login completes without a value, so none of the later steps
        // run and the sign-in completes empty.
        return loginWithFacebook(fragment)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Profile>() {
                    @Override
                    public void call(final Profile profile) {
                        // The first observeOn runs this profile fetch on the main thread; the next
                        // observeOn moves the rest of the chain back to io.
                        instance.facebookManager.fetchProfileForCurrentAccessToken();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Profile, Profile>() {
                    @Override
                    public Profile call(final Profile profile) {
                        return instance.facebookManager.getCurrentProfile();
                    }
                })
                .flatMap(new Func1<Profile, Observable<String>>() {
                    @Override
                    public Observable<String> call(final Profile profile) {
                        // The incoming profile is ignored; the email comes from the Graph "me"
                        // request and is "" when that request returns no object.
                        return newMeRequestEmail();
                    }
                })
                .flatMap(new Func1<String, Observable<UserData>>() {
                    @Override
                    public Observable<UserData> call(final String email) {
                        // The profile is read again here, because the previous step passed on only
                        // the email.
                        final Profile profile = instance.facebookManager.getCurrentProfile();
                        return new FacebookConnectRequest(profile.getId(), profile.getName(), email)
                                .asObservable();
                    }
                })
                .map(new Func1<UserData, String>() {
                    @Override
                    public String call(final UserData userData) {
                        return writeUserData(userData);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * zip builds one TwitterUser only after the email and name lookups have each emitted a value;
     * a failed lookup ends the sign-in with its error.
     */
    public static Observable<String> signInWithTwitter(final Activity activity) {
        return loginWithTwitter(activity)
                .flatMap(new Func1<Result<TwitterSession>, Observable<TwitterUser>>() {
                    @Override
                    public Observable<TwitterUser> call(final Result<TwitterSession> twitterSessionResult) {
                        // zip subscribes to both lookups, so the email and name requests start
                        // together.
                        final Observable<String> emailTwitterObservable = getTwitterEmail(twitterSessionResult.data).asObservable();
                        final Observable<String> userNameTwitterObservable = getTwitterName(twitterSessionResult.data).asObservable();

                        // The session is wrapped in just() so that zip can hand it to the combiner
                        // beside the two looked-up strings.
                        final Observable<Result<TwitterSession>> twitterSessionObservable = Observable.just(twitterSessionResult);

                        return Observable.zip(emailTwitterObservable, userNameTwitterObservable, twitterSessionObservable, new Func3<String, String, Result<TwitterSession>, TwitterUser>() {
                            @Override
                            public TwitterUser call(String email, String name, Result<TwitterSession> twitterSession) {

                                return new TwitterUser(twitterSession.data.getId(), name, email);
                            }
                        });
                    }
                })
                .flatMap(new Func1<TwitterUser, Observable<UserData>>() {
                    @Override
                    public Observable<UserData> call(final TwitterUser twitterUser) {
                        return new TwitterConnectRequest(twitterUser.id, twitterUser.username, twitterUser.email)
                                .asObservable();
                    }
                })
                .map(new Func1<UserData, String>() {
                    @Override
                    public String call(final UserData userData) {
                        return writeUserData(userData);
                    }
                });
    }

    /**
     * The call is enqueued, so the name arrives on the Twitter callback. The Observable emits the
     * account name once and then completes, or ends with the TwitterException; unsubscribing does
     * not cancel the call.
     */
    private static Observable<String> getTwitterName(final TwitterSession twitterSession) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                final Call<User> userCall = TwitterCore.getInstance()
                        .getApiClient(twitterSession)
                        .getAccountService()
                        .verifyCredentials(true, true, true);

                userCall.enqueue(new Callback<User>() {
                    @Override
                    public void success(Result<User> result) {
                        subscriber.onNext(result.data.name);
                        if (log.isInfoEnabled()) {
                            log.info("Username is " + result.data.name);
                        }
                        subscriber.onCompleted();
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        subscriber.onError(exception);
                    }
                });
            }
        });
    }

    private static Observable<String> getTwitterEmail(final TwitterSession twitterSession) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                // Each subscription creates its own client; a failure is logged and then forwarded
                // as the stream's error.
                final TwitterAuthClient authClient = new TwitterAuthClient();
                authClient.requestEmail(twitterSession, new Callback<String>() {

                    @Override
                    public void success(Result<String> result) {
                        subscriber.onNext(result.data);
                        if (log.isInfoEnabled()) {
                            log.info("Email is: " + result.data);
                        }
                        subscriber.onCompleted();
                    }

                    @Override
                    public void failure(TwitterException e) {
                        log.error("Cannot retrieve the email: " + e);
                        subscriber.onError(e);
                    }
                });
            }
        });
    }

    /**
     * Single-shot: emits the login Result and completes, or errors. The callback fires only after
     * the activity result has been forwarded through onActivityResult.
     */
    public static Observable<Result<TwitterSession>> loginWithTwitter(final Activity activity) {
        return Observable.create(new Observable.OnSubscribe<Result<TwitterSession>>() {
            @Override
            public void call(final Subscriber<? super Result<TwitterSession>> subscriber) {
                instance.twitterAuthManager.login(activity, new TwitterAuthManager.TwitterLoginCallback() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        subscriber.onError(exception);
                    }
                });
            }
        });
    }

    public static Observable<Boolean> signOut() {
        final Observable<Boolean> result;

        // When no one is signed in, the method returns an error Observable at once and sends no
        // request.
        if (!isAuthenticated()) {
            final IllegalStateException exception = new IllegalStateException("User already connected POEditor message");
            result = Observable.error(exception);
        } else {
            Observable<ResponseData> logout = new LogoutRequest().asObservable();

            // The Facebook token and Twitter session are checked when signOut is called, not when
            // the Observable is subscribed; a provider with a token or session then is logged out
            // after the server logout emits.
            if (instance.facebookManager.getCurrentAccessToken() != null) {
                logout = logout.flatMap(new Func1<ResponseData, Observable<ResponseData>>() {
                    @Override
                    public Observable<ResponseData> call(final ResponseData responseData) {
                        instance.facebookManager.logout();
                        return Observable.just(responseData);
                    }
                });
            }

            if (instance.twitterAuthManager.getCurrentTwitterSession() != null) {
                logout = logout.flatMap(new Func1<ResponseData, Observable<ResponseData>>() {
                    @Override
                    public Observable<ResponseData> call(final ResponseData responseData) {
                        instance.twitterAuthManager.logout();
                        return Observable.just(responseData);
                    }
                });
            }

            // Local cleanup only runs after the server logout emits. If that request fails, Realm
            // is left untouched and the stored id is kept, so the user stays signed in.
            result = logout.map(new Func1<ResponseData, Long>() {
                @Override
                public Long call(final ResponseData responseData) {
                    final Realm realm = Realm.getDefaultInstance();
                    // The profile delete and the filter reset share one transaction, so they
                    // commit together.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.delete(ProfileData.class);
                            final List<ConfigFilter> filters = ConfigQuery.findAllExcludedFilters(realm, true);
                            // Each filter the query returns gets its excluded flag cleared.
                            for (final ConfigFilter filter : filters) {
                                filter.setExcluded(false);
                            }
                        }
                    });
                    // Runs outside the transaction above, through ArticleQuery's own call, and
                    // before this Realm is closed.
                    ArticleQuery.removeAllBookmarks();
                    realm.close();
                    return NO_USER;
                }
            }).map(new Func1<Long, Boolean>() {
                @Override
                public Boolean call(final Long userId) {
                    // Stores NO_USER and pushes it to the subject; the filter keeps it from
                    // loading bookmarks.
                    setUserId(userId);
                    return true;
                }
            });
        }
        return result;
    }

    private static long getUserId() {
        // Returns NO_USER (-1) when the key has never been written.
        return instance.sharedPreferences.getLong(PREFERENCES_KEY_USER_ID, NO_USER);
    }

    private static void setUserId(long userId) {
        final long previousUserId = getUserId();
        // A repeated id skips both the write and the subject push, so signing in again as the same
        // user does not reload bookmarks. apply writes to disk in the background, but getLong sees
        // the new value at once.
        if (previousUserId != userId) {
            final SharedPreferences.Editor editor = instance.sharedPreferences.edit();
            editor.putLong(PREFERENCES_KEY_USER_ID, userId);
            editor.apply();
            instance.userIdSubject.onNext(userId);
        }
    }

    /**
     * Captures the username, copies the user into Realm, and then records the id, which can start
     * a bookmarks load through the subject. It then restarts the user-options request for this
     * user and returns the username.
     */
    private static String writeUserData(final UserData userData) {
        final String username = userData.getUsername();
        final Realm realm = Realm.getDefaultInstance();
        UserDataQuery.copyToRealmOrUpdate(userData);
        setUserId(userData.getIdentifier());
        realm.close();
        // Stops a still-running options request for an earlier sign-in, so only the latest user's
        // request stays active.
        if (userOptionsSubscription != null && !userOptionsSubscription.isUnsubscribed()) {
            userOptionsSubscription.unsubscribe();
        }
        userOptionsSubscription = new GetUserOptionsRequest(userData.getIdentifier()).asObservable().subscribe(new SmartSubscriber());
        return username;
    }

    /**
     * Emits one email and completes. newMeRequest always reports success, with "" on a failed
     * Graph call, so this stream has no error path of its own.
     */
    private static Observable<String> newMeRequestEmail() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                instance.facebookManager.newMeRequest(new FacebookAuthManager.NewMeCallback() {
                    @Override
                    public void onSuccess(String email) {
                        subscriber.onNext(email);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * onCancel completes without a value, which ends the downstream sign-in empty instead of with
     * an error.
     */
    private static Observable<Profile> loginWithFacebook(final NewsDeckFragment fragment) {
        return Observable.create(new Observable.OnSubscribe<Profile>() {
            @Override
            public void call(Subscriber<? super Profile> subscriber) {
                instance.facebookManager.login(fragment, new FacebookAuthManager.LoginCallback() {
                    @Override
                    public void onSuccess(Profile profile) {
                        subscriber.onNext(profile);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancel() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(FacebookException throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }
}
