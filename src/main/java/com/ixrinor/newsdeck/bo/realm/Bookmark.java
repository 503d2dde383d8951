/*
 * Records a bookmark as only the long identifier of an article, used as the primary key, so each
 * article can be bookmarked at most once.
 */
package com.ixrinor.newsdeck.bo.realm;

import io.realm.BookmarkRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Model for an article bookmark.
 */
public class Bookmark extends RealmObject implements BookmarkRealmProxyInterface {

    /**
     * Reference to the article.
     */
    @PrimaryKey
    private long    article;

    public Bookmark () {
        // Managed proxies need their Realm context before any field access
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getArticle () {
        return realmGet$article();
    }

    public void setArticle (long article) {
        realmSet$article(article);
    }

    @Override
    public long realmGet$article () {
        return article;
    }

    @Override
    public void realmSet$article (long article) {
        this.article = article;
    }

    /**
     * ARTICLE matches the name of the one stored field. No object link to Article is kept, so a
     * bookmark can remain after the article it names is gone.
     */
    public interface Attributes {
        String      ARTICLE = "article";
    }

}
