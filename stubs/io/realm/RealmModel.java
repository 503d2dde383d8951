/* Stand-in for Realm 3.x's io.realm.RealmModel, written from the app's calls: the bound of every model
 * type the in-memory Realm stores. */
package io.realm;

public interface RealmModel {
}
