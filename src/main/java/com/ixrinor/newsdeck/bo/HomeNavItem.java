package com.ixrinor.newsdeck.bo;

import android.content.Intent;

/**
 * Pairs a display title with the Intent to launch; both fields are final and set once.
 */
public class HomeNavItem {

    public final String title;
    public final Intent intent;

    public HomeNavItem(String title, Intent intent) {
        this.title = title;
        this.intent = intent;
    }

}
