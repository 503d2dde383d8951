/*
 * Stores one menu filter in Realm: a label, a numeric type, a sort order and an excluded flag.
 * ConfigMenu holds these in its filters list.
 */
package com.ixrinor.newsdeck.bo.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ConfigFilter extends RealmObject {

    public interface Attributes {
        String LABEL = "label";
        String TYPE = "type";
        String ORDER = "order";
        String EXCLUDED = "excluded";
    }

    private String label;
    /**
     * Keyed on type, so each type value has at most one stored filter, and it is shared by every
     * menu list that links to it.
     */
    @PrimaryKey
    private long type;
    private long order;
    private boolean excluded;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }
}
