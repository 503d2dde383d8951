/*
 * Stores an avatar as an identifier, a name and a URL, with the JSON key "id" filling identifier.
 * Public accessors forward to realmGet$/realmSet$ overrides, the only code that reads or writes
 * the fields. identifier is not a primary key, so nothing here prevents two avatars with the same
 * id.
 */
package com.ixrinor.newsdeck.bo.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.AvatarRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Avatar extends RealmObject implements AvatarRealmProxyInterface {

    /// STATIC

    public interface Attributes {

        /**
         * Names of the three stored fields as strings. IDENTIFIER is the field name, while
         * incoming JSON uses "id".
         */
        String IDENTIFIER   = "identifier";

        String NAME         = "name";

        String URL          = "url";

    }

    /// ATTRIBUTES

    @SerializedName("id")
    private long    identifier;

    private String  name;

    private String  url;

    public Avatar () {
        // Managed proxies need their Realm context before any field access
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /// ACCESS

    public long getIdentifier () {
        // Like the other getters, this goes through realmGet$ so that a proxy subclass can supply
        // the stored value.
        return realmGet$identifier();
    }

    public void setIdentifier (long identifier) {
        realmSet$identifier(identifier);
    }

    public String getName () {
        return realmGet$name();
    }

    public void setName (String name) {
        realmSet$name(name);
    }

    public String getUrl () {
        return realmGet$url();
    }

    public void setUrl (String url) {
        realmSet$url(url);
    }

    @Override
    public long realmGet$identifier () {
        return identifier;
    }

    @Override
    public String realmGet$name () {
        return name;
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
    public void realmSet$name (String name) {
        this.name = name;
    }

    @Override
    public void realmSet$url (String url) {
        this.url = url;
    }

}
