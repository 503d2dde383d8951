/*
 * Describes one content type of the configuration: a uid, a label, a category flag, a display
 * order and two colours kept as strings. ConfigApp stores these in its types list.
 */
package com.ixrinor.newsdeck.bo.realm;

import io.realm.RealmObject;

public class ConfigType extends RealmObject {

    public interface Attributes {
        String UID = "uid";
        String LABEL = "label";
        String IS_CATEGORY = "isCategory";
        String ORDER = "order";
        String BACKGROUND_COLOR = "backgroundColor";
        String FONT_COLOR = "fontColor";
    }

    /**
     * uid carries no primary key annotation, so Realm can store several ConfigType objects with
     * the same uid.
     */
    private long uid;
    private String label;
    private boolean isCategory;
    private int order;
    private String backgroundColor;
    private String fontColor;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isCategory() {
        return isCategory;
    }

    /**
     * The getter and setter drop the is prefix of the field isCategory, so callers use
     * isCategory() and setCategory().
     */
    public void setCategory(boolean category) {
        isCategory = category;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }
}
