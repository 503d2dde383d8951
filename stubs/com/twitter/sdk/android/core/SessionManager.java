/*
 * Stand-in for Twitter Kit's SessionManager, written from the app's calls
 * (manager/TwitterAuthManager.java): the active session, kept in memory.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private volatile T activeSession;

    public T getActiveSession() {
        return this.activeSession;
    }

    public void setActiveSession(T session) {
        this.activeSession = session;
    }

    public void clearActiveSession() {
        this.activeSession = null;
    }
}
