/* Stand-in for Realm 3.x's io.realm.Sort, written from the app's calls to findAllSorted[Async]. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
