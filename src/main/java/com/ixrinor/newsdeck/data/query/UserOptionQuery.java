/*
 * Saves user options in Realm and looks them up by identifier. Excluded type filters are stored as
 * RealmLong rows. The one-argument writer also passes the filter values to
 * ConfigQuery.updateFilters after its transaction, while the two-argument writer builds those rows
 * from plain numbers.
 */
package com.ixrinor.newsdeck.data.query;

import com.ixrinor.newsdeck.bo.realm.RealmLong;
import com.ixrinor.newsdeck.bo.realm.UserOptions;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public final class UserOptionQuery {

    /**
     * The filter values are read from userOptions after the Realm has been closed, and they are
     * handed to ConfigQuery in list order.
     */
    public static void copyToRealmOrUpdate(final UserOptions userOptions) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(userOptions);
            }
        });
        realm.close();

        List<Long> excludedFilters = new ArrayList<>();
        for (RealmLong filter : userOptions.getExcludedTypeFilters()) {
            excludedFilters.add(filter.getValue());
        }

        ConfigQuery.updateFilters(excludedFilters);
    }

    /**
     * Any excluded type filters already set on userOptions are replaced by a list built from the
     * given numbers inside the transaction.
     */
    public static void copyToRealmOrUpdate(final UserOptions userOptions, final List<Long> excludedFilters) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmList<RealmLong> excludedTypeFilters = new RealmList<>();
                for (Long filterType : excludedFilters) {
                    // An existing RealmLong with the same value is reused, so all options share
                    // one row per filter number. A missing row is created with the number as its
                    // primary key.
                    RealmLong realmLong = RealmLongQuery.findFirst(realm, filterType);
                    if (realmLong == null) {
                        realmLong = realm.createObject(RealmLong.class, filterType);
                        realm.copyToRealm(realmLong);
                    }

                    excludedTypeFilters.add(realmLong);
                }
                userOptions.setExcludedTypeFilters(excludedTypeFilters);
                realm.copyToRealmOrUpdate(userOptions);
            }
        });
        realm.close();
    }

    public static UserOptions findFirst(Realm realm, long identifier) {
        return realm.where(UserOptions.class)
                .equalTo("identifier", identifier)
                .findFirst();
    }

    private static void clearAll(Realm realm) {
        realm.delete(UserOptions.class);
    }

    private UserOptionQuery() {

    }

}
