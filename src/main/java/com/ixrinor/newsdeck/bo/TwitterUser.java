/*
 * An immutable value holder: the constructor sets the three fields once, and callers read them
 * directly.
 */
package com.ixrinor.newsdeck.bo;

/**
 * A Twitter account as sent to the server on sign-in: its numeric id, display name and e-mail.
 */
public class TwitterUser {

    public final long id;
    public final String username;
    public final String email;

    public TwitterUser(long id, String username, String email) {
        this.id = id;
        this.username = username;
        this.email = email;
    }

}
