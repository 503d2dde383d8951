/*
 * Stand-in for Twitter Kit's models.User, written from the app's calls (manager/AuthManager.java:
 * the public field name).
 */
package com.twitter.sdk.android.core.models;

/**
 * Twitter Kit's User has many more fields, among them screenName and email. This one has only id
 * and name.
 */
public class User {

    public final long id;
    public final String name;

    public User(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
