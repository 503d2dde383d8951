/*
 * Stores a persisted timeline keyed by a string identifier, with two dates and Realm lists of
 * articles, statuses and keywords. It carries no Gson names, so any JSON mapping uses the field
 * names, which are also listed in Attributes for Realm queries.
 */
package com.ixrinor.newsdeck.bo.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

public class Timeline extends RealmObject {

    @PrimaryKey
    private String identifier;

    private Date after;
    private Date before;
    private RealmList<Article> articles;
    private RealmList<ArticleStatus> statuses;
    private RealmList<Keyword> keywords;

    public Timeline() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Returns the RealmList itself, typed as List, so changes made through it affect the same list
     * that setArticles stored; the statuses and keywords getters behave the same way.
     */
    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(RealmList<Article> articles) {
        this.articles = articles;
    }

    public List<ArticleStatus> getStatuses() {
        return statuses;
    }

    public void setStatuses(RealmList<ArticleStatus> statuses) {
        this.statuses = statuses;
    }

    public List<Keyword> getKeywords() {
        return keywords;
    }

    public void setKeywords(RealmList<Keyword> keywords) {
        this.keywords = keywords;
    }

    public Date getBefore() {
        return before;
    }

    public void setBefore(Date before) {
        this.before = before;
    }

    public Date getAfter() {
        return after;
    }

    public void setAfter(Date after) {
        this.after = after;
    }

    /**
     * Each constant equals a field name; Realm field-name queries break if the two drift apart.
     */
    public interface Attributes {
        String IDENTIFIER = "identifier";
        String KEYWORDS = "keywords";
        String ARTICLES = "articles";
        String STATUSES = "statuses";
        String BEFORE = "before";
        String AFTER = "after";
    }
}
