/* Stand-in for the interface Realm 3.x's annotation processor generates for ArticleVideo, written from the
 * model's @Override methods: one realmGet$/realmSet$ pair per persisted field. */
package io.realm;

public interface ArticleVideoRealmProxyInterface {
    long realmGet$identifier();
    void realmSet$identifier(long identifier);
    String realmGet$legend();
    void realmSet$legend(String legend);
    String realmGet$type();
    void realmSet$type(String type);
    String realmGet$url();
    void realmSet$url(String url);
}
