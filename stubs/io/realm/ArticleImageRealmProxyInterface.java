/* Stand-in for the interface Realm 3.x's annotation processor generates for ArticleImage, written from the
 * model's @Override methods: one realmGet$/realmSet$ pair per persisted field. */
package io.realm;

public interface ArticleImageRealmProxyInterface {
    String realmGet$copyright();
    void realmSet$copyright(String copyright);
    int realmGet$height();
    void realmSet$height(int height);
    String realmGet$legend();
    void realmSet$legend(String legend);
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$url();
    void realmSet$url(String url);
    int realmGet$usage();
    void realmSet$usage(int usage);
    int realmGet$width();
    void realmSet$width(int width);
}
