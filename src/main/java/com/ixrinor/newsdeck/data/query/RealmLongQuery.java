/*
 * Finds the first stored RealmLong whose value equals the given number, returning null when none
 * matches.
 */
package com.ixrinor.newsdeck.data.query;

import com.ixrinor.newsdeck.bo.realm.RealmLong;

import io.realm.Realm;

public class RealmLongQuery {

    public static RealmLong findFirst(Realm realm, long value) {
        return realm.where(RealmLong.class)
                .equalTo("value", value)
                .findFirst();
    }

    private RealmLongQuery() {
    }
}
