/* Stand-in for the interface Realm 3.x's annotation processor generates for Bookmark, written from the
 * model's @Override methods: one realmGet$/realmSet$ pair per persisted field. */
package io.realm;

public interface BookmarkRealmProxyInterface {
    long realmGet$article();
    void realmSet$article(long article);
}
