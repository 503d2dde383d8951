/*
 * Robolectric tests that drive the sign-in, sign-up, forgotten-password, sign-out and social
 * sign-in screens against the test API server, then check what the app stored and showed. Users
 * are created directly on the server through ServerUser, so each test starts from known server
 * data. The tests then click through the real activities, wait with Host.runUntil for the
 * asynchronous results, and read the outcome back from Realm, AuthManager, the shown dialogs and
 * the intents the activities started. Names get a System.nanoTime() suffix so users made by
 * different tests never collide on the server.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static com.ixrinor.newsdeck.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.batch.android.Batch;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.Bookmark;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.data.query.ArticleQuery;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.manager.AuthManager;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonParser;
import com.twitter.sdk.android.core.TwitterCore;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import apistub.ApiServer;
import io.realm.Realm;
import io.realm.RealmResults;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signing in, up and out, and the password reset, from the connect screens the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startApi() throws Exception {
        // Every test here talks to this server, so it is reached once before any test runs.
        Host.api();
    }

    /** A user of the API stand-in, made by another device: name, password "secret", id, token. */
    static final class ServerUser {
        final String name;
        long id;
        String token;

        ServerUser(String name) throws Exception {
            // The nanoTime suffix makes each name unique, so a later sign-up test can reuse a
            // prefix without hitting "already in use".
            this.name = name + System.nanoTime();
            final Response response = send("POST", "user", "username", this.name, "email", email(), "password", "secret", "confirm_password", "secret");
            // The new user's id is read from the "data" object of the JSON answer, and the token
            // from a response header; send() needs both to act as this user.
            id = new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("data").get("id").getAsLong();
            token = response.header(ApiServer.HEADER_API_TOKEN);
        }

        String email() {
            return name + "@example.com";
        }

        /**
         * Asserts a 2xx answer and returns the same user, so several server calls can be chained
         * in one expression.
         */
        ServerUser call(String method, String path, String... form) throws Exception {
            assertTrue(send(method, path, form).isSuccessful());
            return this;
        }

        Response send(String method, String path, String... form) throws Exception {
            final FormBody.Builder body = new FormBody.Builder();
            // The varargs come as name, value pairs: {"a", "1", "b", "2"} adds a=1 and b=2, and an
            // odd count throws on the missing value.
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            // Every request carries the API key plus this user's id and token headers; a GET gets
            // a null body because OkHttp rejects a body on GET, and a null token is sent as the
            // text "null".
            return new OkHttpClient().newCall(new Request.Builder().url(Host.api().getBaseUrl() + "api/v2/" + path)
                    .header(ApiServer.HEADER_API_KEY, ApiServer.API_KEY).header("X-VDM-Uniqid", String.valueOf(id))
                    .header(ApiServer.HEADER_API_TOKEN, String.valueOf(token)).method(method, method.equals("GET") ? null : body.build())
                    .build()).execute();
        }
    }

    private static String signedInUser() {
        // The instance is closed before returning, so the caller leaves this thread's Realm count
        // as it found it.
        final Realm realm = Realm.getDefaultInstance();
        final String name = AuthManager.getCurrentUser(realm).getUsername();
        realm.close();
        return name;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns a missing error into the text "null", so an absent error fails an
        // equality check instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }

    private static String dialogMessage() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog exists or the latest one is hidden, so callers that wait
        // for a message keep waiting until a visible dialog shows it.
        final TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits until the activity starts the given screen. */
    private static boolean opens(Activity activity, Class<? extends Activity> screen) throws Exception {
        // Robolectric's getNextStartedActivity removes the intent it returns, so intents for other
        // screens are used up while waiting and each one is checked only once.
        return runUntil(() -> {
            final Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(screen.getName());
        });
    }

    /** Signs in from the sign-in screen and waits for it to open the settings and close. */
    private static void signIn(String login) throws Exception {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before the fields are typed in.
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.login, login);
        type(signIn, R.id.password, "secret");
        signIn.findViewById(R.id.loginValidate).performClick();
        // Fails the calling test if the settings screen never opens or the sign-in screen stays
        // open.
        assertTrue(opens(signIn, SettingsActivity.class));
        assertTrue(signIn.isFinishing());
    }

    /**
     * Signing in stores the user and its token, syncs its bookmarks and options, and the next
     * start retrieves its profile for the push SDK.
     */
    @Test
    public void signInWithUsernameOpensSettingsAndSyncsTheUser() throws Exception {
        final ServerUser user = new ServerUser("ann");
        // Server state for the user: bookmarks on articles 2 and 6, and content type 2 as the only
        // filter.
        user.call("PATCH", "article/2/bookmark").call("PATCH", "article/6/bookmark").call("PUT", "user/" + user.id + "/moreinfos", "user_content_types_filters[]", "2");
        final Realm realm = Realm.getDefaultInstance();
        // Local bookmarks and filters are wiped first, so the checks below can only pass through
        // the sync that sign-in runs.
        realm.executeTransaction(r -> r.delete(Bookmark.class));
        ConfigQuery.updateFilters(Collections.<Long>emptyList());
        // The number of analytics hits already sent is taken before sign-in and handed to
        // Host.sentHit, together with the fields the login event must have.
        final int hits = Tracker.getSentHits().size();
        signIn(user.name);
        assertTrue(Host.sentHit(hits, "type", "event", "category", "signup_login", "action", "login", "label", "Mail"));
        assertEquals(user.id, AuthManager.getCurrentUserId());
        assertFalse(AuthManager.getApiToken().isEmpty());
        assertEquals(user.name, signedInUser());
        // Sync runs asynchronously, so this waits for exactly two bookmarks and excluded types
        // equal to [2], the values set on the server above.
        assertTrue(runUntil(() -> realm.where(Bookmark.class).findAll().size() == 2 && ConfigQuery.findAllExcludedTypes(realm, true).equals(Collections.singletonList(2L))));
        assertTrue(ArticleQuery.isArticleFavorite(realm, 2) && ArticleQuery.isArticleFavorite(realm, 6));
        realm.close();

        // Resets the push SDK, so the identifier and attribute checked below can only come from
        // this splash start.
        Batch.reset();
        assertTrue(opens(Robolectric.buildActivity(NewsDeckSplashScreenActivity.class).setup().get(), MainActivity.class));
        assertEquals(String.valueOf(user.id), Batch.User.getIdentifier());
        // nb_favorites is 2 because the two server bookmarks were synced.
        assertEquals(2L, Batch.User.getAttributes().get("nb_favorites"));
    }

    @Test
    public void signInRefusalsShowTheirMessages() throws Exception {
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // With both fields empty, the form sets an error on each field and sends nothing.
        signIn.findViewById(R.id.loginValidate).performClick();
        assertEquals("Please enter your e-mail address.", error(signIn, R.id.login));
        // Only the start of the password error is compared, so it can carry further text.
        assertTrue(error(signIn, R.id.password).startsWith("Please enter a password."));

        // A real server address with a wrong password gets past the form checks, so the refusal
        // comes from the server, as a dialog rather than a field error.
        type(signIn, R.id.login, new ServerUser("bob").email());
        type(signIn, R.id.password, "wrong");
        signIn.findViewById(R.id.loginValidate).performClick();
        assertTrue(runUntil(() -> "Wrong login or password.".equals(dialogMessage())));
        assertFalse(AuthManager.isAuthenticated());
    }

    @Test
    public void signUpRefusesBadFormsAndTakenNamesThenSignsIn() throws Exception {
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.loginSignUp).performClick();
        final Activity signUp = Robolectric.buildActivity(SignUpActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        // The name belongs to a user just made on the server, but the first click never reaches
        // the server: the email without @ and the unequal passwords are refused on the form.
        type(signUp, R.id.login, new ServerUser("cid").name);
        type(signUp, R.id.email, "cid.example.com");
        type(signUp, R.id.password, "pw1");
        type(signUp, R.id.repeatPassword, "pw2");
        signUp.findViewById(R.id.validate).performClick();
        assertEquals("Invalid email", error(signUp, R.id.email));
        assertEquals("The passwords do not match.", error(signUp, R.id.repeatPassword));

        // A valid unique email and matching passwords leave only the taken name, which the server
        // refuses in a dialog.
        type(signUp, R.id.email, "cid" + System.nanoTime() + "@example.com");
        type(signUp, R.id.repeatPassword, "pw1");
        signUp.findViewById(R.id.validate).performClick();
        assertTrue(runUntil(() -> dialogMessage() != null && dialogMessage().startsWith("This username or e-mail address is already in use.")));
        assertFalse(AuthManager.isAuthenticated());

        // A fresh name removes the last refusal, so this click signs up.
        final String name = "dee" + System.nanoTime();
        type(signUp, R.id.login, name);
        signUp.findViewById(R.id.validate).performClick();
        // Both connect screens close, and one settings screen opens
        assertTrue(runUntil(() -> signUp.isFinishing() && signIn.isFinishing()));
        // Drains every intent the sign-up screen started and counts those for the settings screen;
        // exactly one shows it was not opened twice.
        int settings = 0;
        for (Intent next; (next = shadowOf(signUp).getNextStartedActivity()) != null; ) {
            settings += next.getComponent().getClassName().equals(SettingsActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, settings);
        assertEquals(name, signedInUser());
        // A new sign-in screen shows the signed-up name already filled in the login field.
        assertEquals(name, ((TextView) Robolectric.buildActivity(SignInActivity.class).setup().get().findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void signUpScreenLeftBeforeTheUserDataArrivesStillClosesTheSignIn() throws Exception {
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.loginSignUp).performClick();
        // The controller is kept, not just the activity, so the screen's lifecycle can be driven
        // down to destroy below.
        final ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
        final String name = "jan" + System.nanoTime();
        type(signUp.get(), R.id.login, name);
        type(signUp.get(), R.id.email, name + "@example.com");
        type(signUp.get(), R.id.password, "pw1");
        type(signUp.get(), R.id.repeatPassword, "pw1");
        final int hits = Tracker.getSentHits().size();
        signUp.get().findViewById(R.id.validate).performClick();
        // One message at a time up to the sign-up's answer, then the screen is left
        for (int i = 0; i < 2000 && !Host.sentHit(hits, "action", "signup"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        // Pause, stop, destroy is the order Android uses when the screen is left, so listeners are
        // removed as the real app would remove them.
        signUp.pause().stop().destroy();
        assertTrue(runUntil(signIn::isFinishing));
        // The account still gets signed in, though its screen is gone.
        assertEquals(name, signedInUser());
    }

    @Test
    public void forgottenPasswordAsksTheServerForKnownAddressesOnly() throws Exception {
        // Earlier tests' screens are gone: this thread's Realm is closed, so the screens below hold it alone
        final Realm leftOpen = Realm.getDefaultInstance();
        // Realm counts getDefaultInstance calls per thread; each close drops one count, and the
        // results become invalid only when the last instance on the thread is closed, which ends
        // the loop.
        final RealmResults<Article> results = leftOpen.where(Article.class).findAll();
        while (results.isValid()) {
            leftOpen.close();
        }
        final ServerUser user = new ServerUser("eve");
        final String email = user.email();
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.loginForgottenPassword).performClick();
        // The forgotten-password form replaces the sign-in form inside the same activity, so this
        // waits for its email field to exist.
        assertTrue(runUntil(() -> signIn.findViewById(R.id.email) != null));
        signIn.findViewById(R.id.validate).performClick();
        // The email error is matched with contains, so the check does not depend on the rest of
        // its text.
        assertTrue(error(signIn, R.id.email).contains("Please enter your e-mail address."));

        // An address no server user has makes the server refuse the reset.
        type(signIn, R.id.email, "nobody" + System.nanoTime() + "@example.com");
        signIn.findViewById(R.id.validate).performClick();
        assertTrue(runUntil(() -> "The password could not be reset. Please check the e-mail address.".equals(dialogMessage())));

        type(signIn, R.id.email, email);
        signIn.findViewById(R.id.validate).performClick();
        assertTrue(runUntil(() -> "An e-mail has been sent to reset your password.".equals(dialogMessage())));
        // The server recorded the reset for this exact address.
        assertTrue(Host.api().getResetRequests().contains(email));
        // After the reset the activity swaps back to the sign-in form: the login field is back and
        // the email field gone.
        assertTrue(runUntil(() -> signIn.findViewById(R.id.login) != null && signIn.findViewById(R.id.email) == null));

        // Back on the sign-in form, which queries its Realm again
        type(signIn, R.id.login, user.name);
        type(signIn, R.id.password, "secret");
        // This sign-in goes through the Realm the rebuilt form opened again.
        signIn.findViewById(R.id.loginValidate).performClick();
        assertTrue(opens(signIn, SettingsActivity.class));
    }

    @Test
    public void signOutFromTheMenuLogsOutAndClearsTheUser() throws Exception {
        // The user has article 3 bookmarked on the server, so the sign-in sync gives something for
        // sign-out to clear.
        final ServerUser user = new ServerUser("fay").call("PATCH", "article/3/bookmark");
        signIn(user.name);
        final Realm realm = Realm.getDefaultInstance();
        assertTrue(runUntil(() -> ArticleQuery.isArticleFavorite(realm, 3)));
        // Takes the app's own session token, so the request at the end tests the session the app
        // signed out of.
        user.token = AuthManager.getApiToken();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView menu = main.findViewById(R.id.menuContainer).findViewById(R.id.recyclerView);
        // The menu rows can be bound after setup returns, so this waits for the sign-out row.
        assertTrue(runUntil(() -> Host.row(menu, "Sign out") != null));
        Host.row(menu, "Sign out").performClick();
        // Sign-out asks for confirmation first; the positive button confirms it.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once signed out, the menu offers sign-in instead of sign-out.
        assertTrue(runUntil(() -> !AuthManager.isAuthenticated() && Host.row(menu, "Sign in") != null));
        assertTrue(realm.where(Bookmark.class).findAll().isEmpty() && realm.where(ProfileData.class).findAll().isEmpty());
        realm.close();
        // The server answers 401 with the app's old token, so the token stopped working on the
        // server as well.
        assertEquals(401, user.send("GET", "user/" + user.id + "/profile").code());
    }

    @Test
    public void connectScreensShowTheConnectivityBanner() throws Exception {
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        final ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) signIn.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network means no connection; the broadcast makes the screen's connectivity
        // receiver run.
        connectivity.setActiveNetworkInfo(null);
        signIn.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(runUntil(() -> texts(signIn.findViewById(R.id.mainLayout)).contains("No network connection.")));
        // While offline both the form's button and the Twitter button are disabled.
        assertFalse(signIn.findViewById(R.id.loginValidate).isEnabled() || signIn.findViewById(R.id.loginTwitterButton).isEnabled());

        // A connected Wi-Fi network brings the device back online.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        signIn.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(runUntil(() -> texts(signIn.findViewById(R.id.mainLayout)).contains("You are back online.")));
        assertTrue(signIn.findViewById(R.id.loginValidate).isEnabled());
    }

    @Test
    public void twitterSignInNeedsTheDeviceAccount() throws Exception {
        // With no device account, the Twitter button ends in the generic error dialog and no
        // sign-in.
        TwitterCore.clearDeviceAccount();
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.loginTwitterButton).performClick();
        assertTrue(runUntil(() -> "An error occurred. Please try again.".equals(dialogMessage())));
        assertFalse(AuthManager.isAuthenticated());

        // An account that gives Twitter no e-mail ends the same way
        ShadowDialog.getLatestDialog().dismiss();
        // An account with a null e-mail.
        TwitterCore.setDeviceAccount(System.nanoTime(), "Hal", null);
        signIn.findViewById(R.id.loginTwitterButton).performClick();
        assertTrue(runUntil(() -> "An error occurred. Please try again.".equals(dialogMessage())));
        assertFalse(AuthManager.isAuthenticated());

        final String name = "Gil" + System.nanoTime();
        // A name and an e-mail are given, so this Twitter sign-in goes through.
        TwitterCore.setDeviceAccount(System.nanoTime(), name, name + "@example.com");
        signIn.findViewById(R.id.loginTwitterButton).performClick();
        assertTrue(opens(signIn, SettingsActivity.class));
        // The device account is cleared so later tests do not inherit it.
        TwitterCore.clearDeviceAccount();
        assertEquals(name, signedInUser());
    }

    /** Puts the profile Facebook's "me" answer gives for the token where the SDK keeps it. */
    private static void cacheFacebookProfile(AccessToken token, String id) throws Exception {
        // The cache method is reached by reflection on the SDK's internal class, and setAccessible
        // lets it be called from the test.
        final Method cache = Class.forName("com.facebook.internal.ProfileInformationCache").getMethod("putProfileInformation", String.class, JSONObject.class);
        cache.setAccessible(true);
        // The profile is keyed by the token string and holds the id, first name, last name and a
        // full name built with the id.
        cache.invoke(null, token.getToken(), new JSONObject().put("id", id).put("first_name", "Hal").put("last_name", "Fox").put("name", "Hal Fox" + id));
    }

    /** A token kept from an earlier run skips Facebook's login screen; the "me" request still asks for the e-mail. */
    @Test
    public void facebookSignInWithAKeptTokenAsksForTheEmail() throws Exception {
        // A fresh thread pool keeps the SDK's background work off threads left blocked by earlier
        // tests.
        FacebookSdk.setExecutor(Executors.newCachedThreadPool());
        FacebookSdk.setIsDebugEnabled(true);
        // Debug mode with request logging makes the SDK write its Graph requests to the log, which
        // ShadowLog keeps for the check at the end.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        final String id = String.valueOf(System.nanoTime());
        // The token carries the email and user_birthday permissions; the other constructor
        // arguments are left null.
        final AccessToken token = new AccessToken("token" + id, FacebookSdk.getApplicationId(), id, new HashSet<>(Arrays.asList("email", "user_birthday")), null, null, null, null, null);
        cacheFacebookProfile(token, id);
        // Setting the current token lets the Facebook button sign in without starting the SDK's
        // login activity.
        AccessToken.setCurrentAccessToken(token);
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.loginFacebookButton).performClick();
        assertTrue(opens(signIn, SettingsActivity.class));
        // The stored username is expected to be "HalFox" followed by the id put in the cached
        // profile.
        assertEquals("HalFox" + id, signedInUser());
        // The logged "me" request asks for the email field although the token came from an earlier
        // run.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("/me?") && log.msg.contains("fields=email")));
    }

    /**
     * Facebook's login screen is not here: the test hands the SDK the result that screen returns,
     * and the profile Facebook's "me" answer gives, as the SDK keeps it.
     */
    @Test
    public void facebookSignInSendsTheFacebookProfileToTheServer() throws Exception {
        // Robolectric binds services without ever connecting them, so the SDK's install
        // attribution blocks one thread of its executor for each application a test creates.
        FacebookSdk.setExecutor(Executors.newCachedThreadPool());
        // Logging out clears any current token, so the button has to start the login activity.
        LoginManager.getInstance().logOut();
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.loginFacebookButton).performClick();
        // A one-slot array lets the lambda below store the intent it found.
        final ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        assertTrue(runUntil(() -> (login[0] = shadowOf(signIn).getNextStartedActivityForResult()) != null));
        assertEquals(FacebookActivity.class.getName(), login[0].intent.getComponent().getClassName());
        // The login request travels in a bundle inside the intent; its permissions are read
        // through a private getter called by reflection.
        final Parcelable request = login[0].intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        final Method getPermissions = request.getClass().getDeclaredMethod("getPermissions");
        getPermissions.setAccessible(true);
        @SuppressWarnings("unchecked")
        final Set<String> permissions = (Set<String>) getPermissions.invoke(request);
        // The button asks for exactly the email and user_birthday permissions.
        assertEquals(new HashSet<>(Arrays.asList("email", "user_birthday")), permissions);

        final String id = String.valueOf(System.nanoTime());
        final AccessToken token = new AccessToken("token" + id, FacebookSdk.getApplicationId(), id, permissions, null, null, null, null, null);
        cacheFacebookProfile(token, id);
        // createTokenResult builds the result the login activity would return for this request and
        // token.
        final Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        // receiveResult delivers that result to the sign-in activity's onActivityResult, as if the
        // login screen had finished with RESULT_OK.
        shadowOf(signIn).receiveResult(login[0].intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));

        assertTrue(opens(signIn, SettingsActivity.class));
        assertEquals("HalFox" + id, signedInUser());
    }
}
