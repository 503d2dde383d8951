/*
 * Caches the content of a home screen in Realm under a numeric identifier. It holds two lists of
 * Article (currently and tweets), a list of Rubric and a list of Keyword named trends. The
 * Attributes names match the fields, so queries and updates can refer to them by string.
 */
package com.ixrinor.newsdeck.bo.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Home extends RealmObject {

    public interface Attributes {
        String IDENTIFIER = "identifier";
        String CURRENTLY = "currently";
        String TWEETS = "tweets";
        String RUBRICS = "rubrics";
        String TRENDS = "trends";
    }

    /**
     * As the primary key, identifier means the store holds at most one Home per identifier value.
     */
    @PrimaryKey
    private long identifier;
    private RealmList<Article> currently;
    private RealmList<Article> tweets;
    private RealmList<Rubric> rubrics;
    private RealmList<Keyword> trends;

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public RealmList<Article> getCurrently() {
        return currently;
    }

    public void setCurrently(RealmList<Article> currently) {
        this.currently = currently;
    }

    public RealmList<Article> getTweets() {
        return tweets;
    }

    public void setTweets(RealmList<Article> tweets) {
        this.tweets = tweets;
    }

    public RealmList<Rubric> getRubrics() {
        return rubrics;
    }

    public void setRubrics(RealmList<Rubric> rubrics) {
        this.rubrics = rubrics;
    }

    public RealmList<Keyword> getTrends() {
        return trends;
    }

    public void setTrends(RealmList<Keyword> trends) {
        this.trends = trends;
    }
}
