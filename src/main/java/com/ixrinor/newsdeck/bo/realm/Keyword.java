/*
 * Stores a keyword in Realm keyed by uid, with a label, a rub code and an order. It also converts
 * lists of keywords into lists of their uids.
 */
package com.ixrinor.newsdeck.bo.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class Keyword extends RealmObject {

    public interface Attributes {
        String UID = "uid";
        String LABEL = "label";
        String RUB = "rub";
        String ORDER = "order";
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time and has no effect at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KeywordRub {}

    public static final int KEYWORD_SIMPLE = 0;
    public static final int KEYWORD_MENU = 1;
    public static final int KEYWORD_BRAND = 2;
    public static final int KEYWORD_TWITTER = 3;
    public static final int KEYWORD_DUPLICATES = 1000;
    public static final int KEYWORD_DUPLICATES_UID = -1000;

    @PrimaryKey
    private long uid;

    private String label;
    private int rub;
    private int order;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRub() {
        return rub;
    }

    public void setRub(int rub) {
        this.rub = rub;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returns null for a null list and an empty list for an empty one, keeping order and repeats.
     * For example, keywords with uids 5, 5, 9 give [5, 5, 9]. Elements must be non-null.
     */
    public static List<Long> mapToIdentifiers(List<Keyword> bos) {
        List<Long> ids = null;

        if (bos != null) {
            ids = new ArrayList<>();

            for (Keyword bo : bos) {
                ids.add(bo.getUid());
            }
        }

        return ids;
    }

}
