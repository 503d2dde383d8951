/* Stand-in for the interface Realm 3.x's annotation processor generates for Article, written from the
 * model's @Override methods: one realmGet$/realmSet$ pair per persisted field. */
package io.realm;

import com.ixrinor.newsdeck.bo.realm.Article;

import java.util.Date;

public interface ArticleRealmProxyInterface {
    String realmGet$author();
    void realmSet$author(String author);
    String realmGet$bitly();
    void realmSet$bitly(String bitly);
    String realmGet$city();
    void realmSet$city(String city);
    String realmGet$content();
    void realmSet$content(String content);
    String realmGet$country();
    void realmSet$country(String country);
    String realmGet$countrycode();
    void realmSet$countrycode(String countrycode);
    Date realmGet$created();
    void realmSet$created(Date created);
    RealmList realmGet$duplicates();
    void realmSet$duplicates(RealmList duplicates);
    String realmGet$extUrl();
    void realmSet$extUrl(String extUrl);
    String realmGet$extUrlAmp();
    void realmSet$extUrlAmp(String extUrlAmp);
    int realmGet$flag();
    void realmSet$flag(int flag);
    long realmGet$identifier();
    void realmSet$identifier(long identifier);
    RealmList realmGet$images();
    void realmSet$images(RealmList images);
    RealmList realmGet$keywords();
    void realmSet$keywords(RealmList keywords);
    int realmGet$layout();
    void realmSet$layout(int layout);
    Article realmGet$linkedArticle();
    void realmSet$linkedArticle(Article linkedArticle);
    String realmGet$origin();
    void realmSet$origin(String origin);
    Date realmGet$published();
    void realmSet$published(Date published);
    long realmGet$site();
    void realmSet$site(long site);
    String realmGet$slug();
    void realmSet$slug(String slug);
    int realmGet$status();
    void realmSet$status(int status);
    String realmGet$title();
    void realmSet$title(String title);
    long realmGet$type();
    void realmSet$type(long type);
    Date realmGet$updated();
    void realmSet$updated(Date updated);
    String realmGet$url();
    void realmSet$url(String url);
    long realmGet$user();
    void realmSet$user(long user);
    RealmList realmGet$videos();
    void realmSet$videos(RealmList videos);
    long realmGet$vote();
    void realmSet$vote(long vote);
}
