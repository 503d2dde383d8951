/*
 * Static Realm helpers for articles, their bookmarks and their status objects. Read helpers take a
 * Realm that the caller opened and must close, while each write helper opens the default instance,
 * runs a single transaction and closes it itself. The async finders turn Realm's async results
 * into Observables and drop the first emission, which arrives before the query has finished
 * loading.
 */
package com.ixrinor.newsdeck.data.query;

import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.ArticleStatus;
import com.ixrinor.newsdeck.bo.realm.Bookmark;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ArticleQuery {

    public static Article findFirst(Realm realm, long identifier) {
        return realm.where(Article.class)
                .equalTo("identifier", identifier)
                .findFirst();
    }

    /**
     * The filter holds back results until the async query has loaded. An empty match then gives an
     * Observable that completes without a value, so subscribers see nothing rather than null.
     */
    public static Observable<Article> findFirstAsync(Realm realm, long identifier) {
        return realm.where(Article.class)
                .equalTo("identifier", identifier)
                .findAllAsync()
                .asObservable()
                .filter(new Func1<RealmResults<Article>, Boolean>() {
                    @Override
                    public Boolean call(RealmResults<Article> articles) {
                        return articles.isLoaded();
                    }
                }).flatMap(new Func1<RealmResults<Article>, Observable<Article>>() {
                    @Override
                    public Observable<Article> call(RealmResults<Article> articles) {
                        return articles.isEmpty() ? Observable.<Article>empty() : Observable.just(articles.first());
                    }
                });
    }

    /**
     * Bookmark ids are read synchronously here, so the id set is fixed when this is called. Later
     * Realm updates only refresh which of those articles match.
     */
    public static Observable<RealmResults<Article>> findAllFavoritesAsync(Realm realm) {
        RealmResults<Bookmark> bookmarks = realm.where(Bookmark.class).findAll();

        Long[] articleIdentifiers = new Long[bookmarks.size()];

        for (int i = 0; i < bookmarks.size(); i++) {
            articleIdentifiers[i] = bookmarks.get(i).getArticle();
        }

        RealmQuery<Article> query = realm.where(Article.class);

        // Without bookmarks the query matches identifier -1 instead of an empty in list. This
        // gives an empty result as long as no article uses that id.
        if (bookmarks.size() == 0) {
            query.equalTo("identifier", -1);
        } else {
            query.in("identifier", articleIdentifiers);
        }

        return query.findAllSortedAsync("published", Sort.DESCENDING)
                .asObservable()
                .filter(new Func1<RealmResults<Article>, Boolean>() {
                    @Override
                    public Boolean call(RealmResults<Article> bookmarkedArticles) {
                        // Results are dropped unless they are loaded and still valid, so nothing
                        // is emitted once they can no longer be read.
                        return bookmarkedArticles.isLoaded() && bookmarkedArticles.isValid();
                    }
                });
    }

    /**
     * True when at least one bookmark references this article id.
     */
    public static boolean isArticleFavorite(Realm realm, long article) {

        Bookmark bookmark = realm.where(Bookmark.class)
                .equalTo("article", article)
                .findFirst();

        return bookmark != null;
    }

    /**
     * A missing status is created with the given identifier as its key. This must therefore run
     * inside a write transaction on read whenever the status might not exist yet.
     */
    public static ArticleStatus findFirstStatus(Realm read, long identifier) {

        ArticleStatus status = read.where(ArticleStatus.class)
                .equalTo("identifier", identifier)
                .findFirst();

        if (status == null) {

            status = read.createObject(ArticleStatus.class, identifier);
            read.copyToRealm(status);
        }

        return status;
    }

    /**
     * Copie ou met à jour l'article donné
     *
     * @param articleToSave L'article à enregistrer
     */
    public static void copyToRealmOrUpdate(final Article articleToSave) {

        // The article is inserted, or replaces the stored one with the same primary key, in one
        // transaction on a private instance that is closed afterwards.
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(articleToSave);
            }
        });
        realm.close();
    }

    /**
     * Copie ou met à jour la liste d'articles donnée
     *
     * @param articles La liste d'articles à enregistrer
     */
    public static void copyToRealmOrUpdate(final List<Article> articles) {
        // The whole list is written in one transaction, so it is saved entirely or not at all.
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(articles);
            }
        });
        realm.close();
    }

    /**
     * Met à jour l'objet de statut de l'article donné
     *
     * @param articleStatus L'objet de statut à mettre à jour
     */
    public static void copyToRealmOrUpdate(final ArticleStatus articleStatus) {

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(articleStatus);
            }
        });
        realm.close();
    }

    /**
     * Efface tous les favoris
     */
    public static void removeAllBookmarks() {
        // Only Bookmark rows are removed. The bookmarked articles stay stored, but cleanUpArticles
        // no longer protects them.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Supprime tous les articles en favoris
                realm.delete(Bookmark.class);
            }
        });
        realm.close();
    }
}
