/* Stand-in for Realm 3.x's io.realm.RealmList, written from the app's calls: a plain list when unmanaged
 * (Gson and the app build it with the no-arg constructor), and the live list a stored object holds, which
 * where() can query. */
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmModel> extends ArrayList<E> {

    /** Element class of a list held by a stored object; null for an unmanaged list. */
    final Class<E> elementClass;

    public RealmList() {
        this(null);
    }

    RealmList(Class<E> elementClass) {
        this.elementClass = elementClass;
    }

    /** A query over this list's elements, in list order. */
    public RealmQuery<E> where() {
        // An unmanaged list is queried over its plain elements here, whereas Realm throws
        // UnsupportedOperationException.
        return new RealmQuery<>(null, this.elementClass, this);
    }
}
