/*
 * Stores per-user options from JSON, keyed by user_id, with the user's content type filters held
 * as a Realm list of RealmLong objects.
 */
package com.ixrinor.newsdeck.bo.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UserOptions extends RealmObject {

    @SerializedName("user_id")
    @PrimaryKey
    private long identifier;

    /**
     * Filled from the JSON key user_content_types_filters; Attributes names the field, not that
     * key, for use in queries.
     */
    @SerializedName("user_content_types_filters")
    private RealmList<RealmLong> excludedTypeFilters;

    public UserOptions() {
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public RealmList<RealmLong> getExcludedTypeFilters() {
        return excludedTypeFilters;
    }

    public void setExcludedTypeFilters(RealmList<RealmLong> excludedTypeFilters) {
        this.excludedTypeFilters = excludedTypeFilters;
    }

    public interface Attributes {
        String IDENTIFIER = "identifier";
        String EXCLUDED_TYPE_FILTERS = "excludedTypeFilters";
    }

}
