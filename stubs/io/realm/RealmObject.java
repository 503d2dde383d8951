/* Stand-in for Realm 3.x's io.realm.RealmObject, written from the app's calls: the base class of every
 * model, and deleteFromRealm() on a stored (managed) instance. It has no instance fields, because Gson
 * reflects over the models' superclass fields. */
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this stored object from the Realm, inside a write transaction. Links to it become null
     * and it drops out of every list that held it.
     */
    public final void deleteFromRealm() {
        Realm.deleteRows(Collections.singletonList(this));
    }
}
