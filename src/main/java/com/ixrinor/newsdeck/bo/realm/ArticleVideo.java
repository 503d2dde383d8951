/*
 * Stores one video of an article: a numeric identifier read from the JSON key "id", a URL, a type
 * string and a legend. Accessors forward to realmGet$/realmSet$ overrides, which alone touch the
 * fields. Unlike Article, the identifier is not a primary key, so two stored videos may share it.
 */
package com.ixrinor.newsdeck.bo.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.ArticleVideoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class ArticleVideo extends RealmObject implements ArticleVideoRealmProxyInterface {

    /**
     * Field names as strings. IDENTIFIER names the Java field, not the JSON key "id" that Gson
     * reads into it.
     */
    public interface Attributes {

        String IDENTIFIER   = "identifier";

        String URL          = "url";

        String TYPE         = "type";

        String LEGEND       = "legend";

    }

    @SerializedName("id")
    private long        identifier;

    private String      url;

    /**
     * type here is free text, unlike Article's numeric type with its ArticleType view.
     */
    private String      type;

    private String      legend;

    public ArticleVideo () {
        // Managed proxies need their Realm context before any field access
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getIdentifier () {
        return realmGet$identifier();
    }

    public void setIdentifier (long identifier) {
        realmSet$identifier(identifier);
    }

    public String getUrl () {
        return realmGet$url();
    }

    public void setUrl (String url) {
        realmSet$url(url);
    }

    public String getType () {
        return realmGet$type();
    }

    public void setType (String type) {
        realmSet$type(type);
    }

    public String getLegend () {
        return realmGet$legend();
    }

    public void setLegend (String legend) {
        realmSet$legend(legend);
    }

    /**
     * These overrides read and write the fields directly, and a proxy subclass replaces them to
     * reach stored data.
     */
    @Override
    public long realmGet$identifier () {
        return identifier;
    }

    @Override
    public String realmGet$legend () {
        return legend;
    }

    @Override
    public String realmGet$type () {
        return type;
    }

    @Override
    public String realmGet$url () {
        return url;
    }

    @Override
    public void realmSet$identifier (long identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$legend (String legend) {
        this.legend = legend;
    }

    @Override
    public void realmSet$type (String type) {
        this.type = type;
    }

    @Override
    public void realmSet$url (String url) {
        this.url = url;
    }
}
