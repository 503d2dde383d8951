/* Stand-in for the interface Realm 3.x's annotation processor generates for Avatar, written from the
 * model's @Override methods: one realmGet$/realmSet$ pair per persisted field. */
package io.realm;

public interface AvatarRealmProxyInterface {
    long realmGet$identifier();
    void realmSet$identifier(long identifier);
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$url();
    void realmSet$url(String url);
}
