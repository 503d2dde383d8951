/*
 * Stores one article status as a single int primary key, with the STATUS_ constants naming codes 0
 * to 3. The nested annotation marks setIdentifier's parameter as meant to take one of those codes.
 * With SOURCE retention and no listed values it has no effect at runtime, and nothing here rejects
 * other ints.
 */
package com.ixrinor.newsdeck.bo.realm;

import io.realm.ArticleStatusRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ArticleStatus extends RealmObject implements ArticleStatusRealmProxyInterface {

    public static final int STATUS_NEW                  = 0;
    public static final int STATUS_DUPLICATE            = 1;
    public static final int STATUS_PROMOTED             = 2;
    public static final int STATUS_TWITTER              = 3;

    @Retention( RetentionPolicy.SOURCE)
    public @interface ArticleStatusIdentifier {
    }

    public interface Attributes {
        String IDENTIFIER = "identifier";
    }

    /**
     * As the primary key, each status code can be stored only once.
     */
    @PrimaryKey
    private int identifier;

    public ArticleStatus () {
        // Managed proxies need their Realm context before any field access
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getIdentifier () {
        return realmGet$identifier();
    }

    public void setIdentifier (@ArticleStatusIdentifier int identifier) {
        realmSet$identifier(identifier);
    }

    @Override
    public int realmGet$identifier () {
        return identifier;
    }

    @Override
    public void realmSet$identifier (int identifier) {
        this.identifier = identifier;
    }
}
