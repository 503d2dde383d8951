/*
 * Holds one rubric read from the JSON keys rubid, keywordid and rubname, plus a Realm list of its
 * articles that Gson fills from the key "articles", since that field has no @SerializedName.
 */
package com.ixrinor.newsdeck.bo.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Rubric extends RealmObject {

    /**
     * Not a primary key, so Realm does not stop two Rubric objects from sharing the same
     * identifier.
     */
    @SerializedName("rubid")
    private long identifier;

    @SerializedName("keywordid")
    private long keywordId;

    @SerializedName("rubname")
    private String name;

    private RealmList<Article> articles;

    public Rubric() {
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public long getKeywordId() {
        return keywordId;
    }

    public void setKeywordId(long keywordId) {
        this.keywordId = keywordId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<Article> getArticles() {
        return articles;
    }

    public void setArticles(RealmList<Article> articles) {
        this.articles = articles;
    }
}
