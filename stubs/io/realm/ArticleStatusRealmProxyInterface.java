/* Stand-in for the interface Realm 3.x's annotation processor generates for ArticleStatus, written from the
 * model's @Override methods: one realmGet$/realmSet$ pair per persisted field. */
package io.realm;

public interface ArticleStatusRealmProxyInterface {
    int realmGet$identifier();
    void realmSet$identifier(int identifier);
}
