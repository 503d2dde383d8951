/*
 * Stand-in for Twitter Kit's TwitterCore, written from the app's calls (manager/AuthManager.java,
 * manager/TwitterAuthManager.java): getInstance(), getSessionManager(), getApiClient(session).
 *
 * No Twitter servers or login screen here: sign-in answers from the Twitter account of the device,
 * which the run configures (stand-in only) with TwitterCore.setDeviceAccount(userId, name, email)
 * and removes with TwitterCore.clearDeviceAccount(). With no device account, authorize,
 * requestEmail and verifyCredentials fail with a TwitterException; requestEmail also fails when the
 * account has no e-mail.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class TwitterCore {

    /** The Twitter account of the device (stand-in only). */
    public static final class DeviceAccount {

        public final long userId;
        public final String name;
        public final String email;

        DeviceAccount(long userId, String name, String email) {
            this.userId = userId;
            this.name = name;
            this.email = email;
        }
    }

    private static volatile TwitterCore instance;

    private static volatile DeviceAccount deviceAccount;

    public static TwitterCore getInstance() {
        final TwitterCore twitterCore = TwitterCore.instance;
        if (twitterCore == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return twitterCore;
    }

    /** Stand-in only: the Twitter account signed in on the device. */
    public static void setDeviceAccount(long userId, String name, String email) {
        TwitterCore.deviceAccount = new DeviceAccount(userId, name, email);
    }

    /** Stand-in only: the device has no Twitter account any more. */
    public static void clearDeviceAccount() {
        TwitterCore.deviceAccount = null;
    }

    /** The device account, or null when none is configured. */
    public static DeviceAccount getDeviceAccount() {
        return TwitterCore.deviceAccount;
    }

    static void start(TwitterConfig config) {
        TwitterCore.instance = new TwitterCore(config);
    }

    static void log(String message) {
        final TwitterCore twitterCore = TwitterCore.instance;
        if (twitterCore != null && twitterCore.config.logger != null) {
            twitterCore.config.logger.log(Log.DEBUG, "Twitter", message);
        }
    }

    private final TwitterConfig config;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    private TwitterCore(TwitterConfig config) {
        this.config = config;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return this.sessionManager;
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
