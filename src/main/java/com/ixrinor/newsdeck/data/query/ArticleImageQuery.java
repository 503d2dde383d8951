/*
 * Looks up the stored ArticleImage whose url matches exactly, in the caller's Realm, returning
 * null when none does.
 */
package com.ixrinor.newsdeck.data.query;

import com.ixrinor.newsdeck.bo.realm.ArticleImage;

import io.realm.Realm;

public class ArticleImageQuery {

    public static ArticleImage findFirst(Realm realm, String url) {
        return realm.where(ArticleImage.class)
                .equalTo("url", url)
                .findFirst();
    }

    private ArticleImageQuery() {
    }
}
