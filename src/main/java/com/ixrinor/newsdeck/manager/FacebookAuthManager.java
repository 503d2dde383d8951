/*
 * Wraps the Facebook SDK for AuthManager: read-permission login, the Graph "me" email request and
 * access to the current profile, each reported through a small callback interface. The constructor
 * initializes the SDK and creates the CallbackManager that login registers its result callback
 * with. Results only reach that callback once onActivityResult has passed the activity result
 * along. A single pending login callback is kept in a field and cleared after it reports, so each
 * login reports at most once.
 */
package com.ixrinor.newsdeck.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrinor.newsdeck.fragment.NewsDeckFragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public final class FacebookAuthManager {
    /**
     * One Bundle is reused by every newMeRequest; its "fields" entry is overwritten on each call.
     */
    private Bundle parameters = new Bundle();
    private LoginCallback loginCallback;
    private ProfileTracker profileTracker;
    private CallbackManager callbackManager;

    public FacebookAuthManager(final Context context) {
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
    }

    public AccessToken getCurrentAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * If a token already exists and a callback is given, the cached profile is reported at once
     * and no dialog is shown. Otherwise the callback is stored, the email and user_birthday
     * permissions are requested, and the result callback is registered to handle the outcome once
     * onActivityResult delivers it.
     */
    public void login(final NewsDeckFragment fragment, final LoginCallback callback) {
        final AccessToken accessToken = getCurrentAccessToken();

        if (accessToken == null || callback == null) {
            loginCallback = callback;
            final LoginManager loginManager = LoginManager.getInstance();
            loginManager.logInWithReadPermissions(fragment, Arrays.asList("email", "user_birthday"));
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    // Clearing the field after reporting means a later result for the same
                    // registration reports nothing.
                    if (loginCallback != null) {
                        final Profile profile = getCurrentProfile();
                        loginCallback.onSuccess(profile);
                        loginCallback = null;
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel and error both log out, so the next login finds no token and opens
                    // the dialog again.
                    logout();
                    if (loginCallback != null) {
                        loginCallback.onCancel();
                        loginCallback = null;
                    }
                }

                @Override
                public void onError(FacebookException throwable) {
                    logout();
                    if (loginCallback != null) {
                        loginCallback.onError(throwable);
                        loginCallback = null;
                    }
                }
            });
        } else {
            final Profile profile = getCurrentProfile();
            callback.onSuccess(profile);
        }
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Reports the email, or "" when the response has no object or no email field. Throws before
     * any request is sent when there is no Facebook access token.
     */
    public void newMeRequest(final NewMeCallback newMeCallback) {
        final GraphRequest.GraphJSONObjectCallback callback = new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // The graph object is null when the request failed
                final String email = object == null ? "" : object.optString("email", "");
                if (newMeCallback != null) {
                    newMeCallback.onSuccess(email);
                }
            }
        };

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            throw new UnsupportedOperationException("Can not call this method if not authenticated by Facebook");
        }

        final GraphRequest request = GraphRequest.newMeRequest(accessToken, callback);
        // Set where the request is built, so a login that found an access token asks for it too.
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void getProfileWhenLoaded(final GetProfileWhenLoaded getProfileWhenLoaded) {
        // Reports the first profile change, then stops tracking. A second call replaces the field;
        // each tracker stops itself.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                getProfileWhenLoaded.onSuccess(currentProfile);
                stopTracking();
            }
        };

        profileTracker.startTracking();
    }

    public void fetchProfileForCurrentAccessToken() {
        Profile.fetchProfileForCurrentAccessToken();
    }

    public Profile getCurrentProfile() {
        return Profile.getCurrentProfile();
    }

    /**
     * Must receive the host activity's results, or the login callback never fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface LoginCallback {
        void onSuccess(Profile profile);

        void onCancel();

        void onError(FacebookException throwable);
    }

    public interface NewMeCallback {
        void onSuccess(String email);
    }

    public interface GetProfileWhenLoaded {
        void onSuccess(Profile profile);
    }
}
