/* Stand-in for Realm 3.x's io.realm.internal.RealmObjectProxy, written from the models' constructors,
 * which call realm$injectObjectContext() on proxies. This in-memory Realm makes no proxies, so no class
 * implements it. */
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
