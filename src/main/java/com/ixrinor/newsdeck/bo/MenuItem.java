package com.ixrinor.newsdeck.bo;

import android.content.Intent;

import com.ixrinor.newsdeck.bo.realm.Keyword;

import java.io.Serializable;

/**
 * Immutable menu entry holding a keyword, a label, a textAllCaps flag and an Intent.
 */
public final class MenuItem
        implements Serializable {

    public final Keyword keyword;

    public final String label;
    public final boolean textAllCaps;
    public final Intent intent;

    /**
     * Every field is set once here, and no argument is checked, so any of them may be null.
     */
    public MenuItem(Keyword keyword, String label, boolean textAllCaps, Intent intent) {
        this.keyword = keyword;
        this.label = label;
        this.textAllCaps = textAllCaps;
        this.intent = intent;
    }

}
