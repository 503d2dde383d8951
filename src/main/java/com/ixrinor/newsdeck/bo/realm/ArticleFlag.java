/*
 * Lists the article flags with their stored numbers, NONE 0 and DUPLICATE 2. get scans values()
 * and falls back to NONE for any unknown number, such as 1.
 */
package com.ixrinor.newsdeck.bo.realm;

public enum ArticleFlag {

    NONE(0),

    DUPLICATE(2);

    private int mValue;

    ArticleFlag (int value) {
        this.mValue = value;
    }

    public int getValue () {
        return mValue;
    }

    public static ArticleFlag get (int value) {
        ArticleFlag[] items = values();

        for (ArticleFlag item : items) {
            if (item.getValue() == value) {
                return item;
            }
        }

        return NONE;
    }
}
