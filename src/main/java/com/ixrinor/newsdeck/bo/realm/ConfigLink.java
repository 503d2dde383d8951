/*
 * One menu link with a label, an icon address and a target, stored by Realm in ConfigMenu's links
 * list.
 */
package com.ixrinor.newsdeck.bo.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class ConfigLink extends RealmObject {

    public interface Attributes {
        String LABEL = "label";
        String ICON_URL = "iconURL";
        String LINK = "link";
    }

    private String label;
    /**
     * The JSON key is iconUrl while the field is iconURL. Gson matches names case-sensitively, so
     * this mapping is needed for the field to be filled.
     */
    @SerializedName("iconUrl")
    private String iconURL;
    private String link;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
