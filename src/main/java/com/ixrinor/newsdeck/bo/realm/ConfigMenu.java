/*
 * Groups the menu's filters and links as two Realm lists, reached from ConfigApp's menu field.
 */
package com.ixrinor.newsdeck.bo.realm;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Has no primary key, so it is identified through the ConfigApp that links to it rather than by an
 * id.
 */
public class ConfigMenu extends RealmObject {

    public interface Attributes {
        String FILTERS = "filters";
        String LINKS = "links";
    }

    private RealmList<ConfigFilter> filters;
    private RealmList<ConfigLink> links;

    public RealmList<ConfigFilter> getFilters() {
        return filters;
    }

    public void setFilters(RealmList<ConfigFilter> filters) {
        this.filters = filters;
    }

    public RealmList<ConfigLink> getLinks() {
        return links;
    }

    public void setLinks(RealmList<ConfigLink> links) {
        this.links = links;
    }
}
