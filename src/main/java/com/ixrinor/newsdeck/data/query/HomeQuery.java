/*
 * Reads and writes the single Home record. findFirst watches the Home with identifier 1
 * asynchronously, getArticle returns a detached copy of one entry from its currently list, and
 * copyToRealmOrUpdate saves a Home in its own transaction.
 */
package com.ixrinor.newsdeck.data.query;

import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.Home;

import io.realm.Realm;
import io.realm.RealmResults;

import rx.Observable;
import rx.functions.Func1;

public class HomeQuery {

    public static Observable<Home> findFirst(Realm realm) {
        return realm.where(Home.class)
                .equalTo("identifier", 1L)
                .findAllAsync()
                .asObservable()
                .filter(new Func1<RealmResults<Home>, Boolean>() {
                    @Override
                    public Boolean call(RealmResults<Home> homes) {
                        return homes.isLoaded();
                    }
                }).flatMap(new Func1<RealmResults<Home>, Observable<Home>>() {
                    @Override
                    public Observable<Home> call(RealmResults<Home> homes) {
                        return homes.isEmpty() ? Observable.<Home>empty() : Observable.just(homes.first());
                    }
                });
    }

    /**
     * Returns null when no Home is stored or index is past the end. For example, a currently list
     * of 3 gives an article for index 2 and null for index 3. This method takes the first Home
     * without checking its identifier.
     */
    public static Article getArticle(Integer index) {

        Article article = null;

        final Realm realm = Realm.getDefaultInstance();

        // The finally block closes the private instance even when the lookup throws.
        try {
            Home home = realm.where(Home.class).findFirst();

            if (home != null && home.getCurrently().size() > index) {
                // copyFromRealm detaches the article, so it stays readable after the instance is
                // closed below.
                article = realm.copyFromRealm(home.getCurrently().get(index));
            }
        } finally {
            realm.close();
        }

        return article;
    }

    public static void copyToRealmOrUpdate(final Home home) {

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(home);
            }
        });
        realm.close();
    }
}
