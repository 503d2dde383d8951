/*
 * Static helpers for Keyword rows: sorted listings, a lookup by uid, creation of the built-in
 * linked-articles keyword, and a bulk save. The async list and the per-rub list are sorted by
 * order, while the synchronous full list is sorted by label.
 */
package com.ixrinor.newsdeck.data.query;

import android.content.Context;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.realm.Keyword;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class KeywordQuery {

    /**
     * Results are sorted by order ascending. The filter skips emissions made before the async
     * query has loaded.
     */
    public static Observable<RealmResults<Keyword>> findAllAsync(Realm realm) {
        return realm.where(Keyword.class)
                .findAllSortedAsync("order", Sort.ASCENDING)
                .asObservable()
                .filter(new Func1<RealmResults<Keyword>, Boolean>() {
                    @Override
                    public Boolean call(RealmResults<Keyword> keywords) {
                        return keywords.isLoaded();
                    }
                });
    }

    /**
     * Synchronous and sorted by label. ConfigLoader treats an empty result as missing keyword
     * configuration.
     */
    public static RealmResults<Keyword> findAll(Realm realm) {
        return realm.where(Keyword.class)
                .findAllSorted("label", Sort.ASCENDING);

    }

    /**
     * findAllSorted runs synchronously, so the results are already loaded and the filter lets
     * every emission through.
     */
    public static Observable<RealmResults<Keyword>> findAllByRub(Realm realm, int rub) {
        return realm.where(Keyword.class)
                .equalTo("rub", rub)
                .findAllSorted("order", Sort.ASCENDING)
                .asObservable()
                .filter(new Func1<RealmResults<Keyword>, Boolean>() {
                    @Override
                    public Boolean call(RealmResults<Keyword> keywords) {
                        return keywords.isLoaded();
                    }
                });
    }

    public static Keyword findFirst(Realm realm, long keywordId) {
        return realm.where(Keyword.class)
                .equalTo("uid", keywordId)
                .findFirst();
    }

    /**
     * This is idempotent: the keyword is created only when no keyword has the duplicates uid. It
     * opens a transaction on the given realm, so the caller must not already be inside one.
     */
    public static void createDuplicatesKeyword(Realm realm, final Context context) {

        Keyword duplicates = realm.where(Keyword.class)
                .equalTo("uid", Keyword.KEYWORD_DUPLICATES_UID)
                .findFirst();

        if (duplicates == null) {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The uid is set as the primary key at creation, and the following setters
                    // persist because the object is managed inside the transaction. The label
                    // comes from a string resource, so it follows the device language at creation
                    // time.
                    final Keyword duplicates = realm.createObject(Keyword.class, Keyword.KEYWORD_DUPLICATES_UID);
                    duplicates.setRub(Keyword.KEYWORD_DUPLICATES);
                    duplicates.setLabel(context.getString(R.string.linked_articles));
                    realm.copyToRealm(duplicates);
                }
            });
        }
    }

    /**
     * Keywords are saved in one transaction on a private instance. A keyword whose primary key is
     * already stored replaces the existing row.
     */
    public static void copyToRealmOrUpdate(final List<Keyword> keywords) {

        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(keywords);
            }
        });
        realm.close();
    }
}
