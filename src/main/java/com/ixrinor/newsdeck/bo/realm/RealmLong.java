/*
 * Realm needs the public no-argument constructor to create instances; the value is read and
 * written only through the getter and setter.
 */
package com.ixrinor.newsdeck.bo.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm model wrapping one long, so that a list of numbers (the user's excluded content type
 * filters) can be stored in a RealmList. The value is the primary key: each number has one row.
 */
public class RealmLong extends RealmObject {

    @PrimaryKey
    private long value;

    public RealmLong() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
