/*
 * Reads and writes stored timelines by their string identifier. The configuration-based writer
 * builds a new Timeline from a TimelineConfiguration and a list of articles inside one transaction
 * on the default Realm. It resolves statuses through ArticleQuery and keywords through
 * KeywordQuery or the given articles, then saves the timeline so it replaces any stored timeline
 * with the same identifier.
 */
package com.ixrinor.newsdeck.data.query;

import com.ixrinor.newsdeck.bo.TimelineConfiguration;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.Keyword;
import com.ixrinor.newsdeck.bo.realm.Timeline;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class TimelineQuery {

    /**
     * Emits the first timeline with this identifier each time the async results change; nothing is
     * emitted while the results are loading or empty.
     */
    public static Observable<Timeline> findFirstAsync(Realm realm, String identifier) {
        return realm.where(Timeline.class)
                .equalTo("identifier", identifier)
                .findAllAsync()
                .asObservable()
                .filter(new Func1<RealmResults<Timeline>, Boolean>() {
                    @Override
                    public Boolean call(RealmResults<Timeline> timelines) {
                        return timelines.isLoaded();
                    }
                })
                .flatMap(new Func1<RealmResults<Timeline>, Observable<Timeline>>() {
                    @Override
                    public Observable<Timeline> call(RealmResults<Timeline> timelines) {
                        return timelines.isEmpty() ? Observable.<Timeline>empty() : Observable.just(timelines.first());
                    }
                });
    }

    /**
     * Runs one transaction on the default Realm and closes it afterwards, so callers need no open
     * Realm.
     */
    public static void copyToRealmOrUpdate(final Timeline timeline) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(timeline);
            }
        });
        realm.close();
    }

    /**
     * Articles keep the given order. For each status code in the configuration, whatever
     * ArticleQuery.findFirstStatus returns for that code is added.
     */
    public static void copyToRealmOrUpdate(final TimelineConfiguration configuration, final List<Article> articles) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Timeline timeline = new Timeline();
                timeline.setArticles(new RealmList<Article>());
                timeline.getArticles().addAll(articles);

                timeline.setStatuses(new RealmList<>());
                for (int status : configuration.statuses) {
                    timeline.getStatuses().add(ArticleQuery.findFirstStatus(realm, status));
                }

                // A configured keyword that is neither stored nor found on any given article is
                // left out, so the saved timeline can hold fewer keywords than configured.
                timeline.setKeywords(new RealmList<Keyword>());
                for (long keywordId : configuration.keywords) {
                    Keyword keyword = getKeywordFromQueryOrArticles(realm, keywordId, articles);
                    if (keyword != null) {
                        timeline.getKeywords().add(keyword);
                    }
                }

                timeline.setBefore(configuration.before);
                timeline.setAfter(configuration.after);

                // Saving with a configuration of the same identifier overwrites the earlier
                // timeline, including its lists.
                timeline.setIdentifier(configuration.getIdentifier());

                realm.copyToRealmOrUpdate(timeline);
            }
        });
        realm.close();
    }

    /**
     * Prefers the stored keyword. Only when none is stored does it scan the articles in order and
     * return the first keyword whose uid matches, or null.
     */
    private static Keyword getKeywordFromQueryOrArticles(Realm realm, long keywordId, List<Article> articles) {
        Keyword keyword = KeywordQuery.findFirst(realm, keywordId);

        if (keyword == null) {
            for (Article article : articles) {
                keyword = getKeywordFromArticle(article, keywordId);
                if (keyword != null) {
                    break;
                }
            }
        }

        return keyword;
    }

    private static Keyword getKeywordFromArticle(Article article, long keywordId) {
        for (Keyword keyword : article.getKeywords()) {
            if (keyword.getUid() == keywordId) {
                return keyword;
            }
        }

        return null;
    }

}
