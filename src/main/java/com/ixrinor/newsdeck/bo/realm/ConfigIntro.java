/*
 * Holds the intro texts of the configuration. Gson reads them from JSON, and Realm stores them as
 * the intro of ConfigApp.
 */
package com.ixrinor.newsdeck.bo.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class ConfigIntro extends RealmObject {

    /**
     * These constants spell the JSON keys, so the three keyword entries use snake case while the
     * other two match their field names.
     */
    public interface Attributes {
        String SELECT = "select";
        String TWITTER = "twitter";
        String KEYWORD_SELECT = "keyword_select";
        String KEYWORD_NOW = "keyword_now";
        String KEYWORD_TWITTER = "keyword_twitter";
    }

    private String select;
    private String twitter;
    /**
     * Gson reads the snake case keys into camelCase fields. Without these annotations, Gson would
     * look for keys spelled like the field names and leave these fields null.
     */
    @SerializedName("keyword_select")
    private String keywordSelect;
    @SerializedName("keyword_now")
    private String keywordNow;
    @SerializedName("keyword_twitter")
    private String keywordTwitter;

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getKeywordSelect() {
        return keywordSelect;
    }

    public void setKeywordSelect(String keywordSelect) {
        this.keywordSelect = keywordSelect;
    }

    public String getKeywordNow() {
        return keywordNow;
    }

    public void setKeywordNow(String keywordNow) {
        this.keywordNow = keywordNow;
    }

    public String getKeywordTwitter() {
        return keywordTwitter;
    }

    public void setKeywordTwitter(String keywordTwitter) {
        this.keywordTwitter = keywordTwitter;
    }
}
