/*
 * Holds one news article: text fields, three dates, numeric codes, lists of images, videos,
 * keywords and other Article records, plus one linked Article. Each public getter and setter
 * forwards to a realmGet$/realmSet$ method, and only those methods touch the fields, so a proxy
 * subclass that overrides them can serve reads and writes from the database while a plain instance
 * uses its own fields. The int flag and long type columns also get enum views that convert on
 * every call instead of caching. Gson names let the JSON keys "id" and "associateArticle" fill
 * identifier and linkedArticle.
 */
package com.ixrinor.newsdeck.bo.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.ArticleRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Article extends RealmObject implements ArticleRealmProxyInterface {

    /**
     * Field names as strings, grouped by stored kind. Each value matches a field declared below
     * exactly, so renaming a field without its constant breaks any lookup by name. The duplicates
     * list has no constant here or in Relationships.
     */
    public interface Attributes {

        /* STRINGS */

        String AUTHOR           = "author";

        String BITLY            = "bitly";

        String CITY             = "city";

        String CONTENT          = "content";

        String COUNTRY          = "country";

        String COUNTRYCODE      = "countrycode";

        String ORIGIN           = "origin";

        String SLUG             = "slug";

        String TITLE            = "title";

        String EXT_URL          = "extUrl";

        String EXT_URL_AMP      = "extUrlAmp";

        String URL              = "url";

        /* DATES */

        String CREATED          = "created";

        String PUBLISHED        = "published";

        String UPDATED          = "updated";

        /* RELATIONS */

        String LINKED_ARTICLE   = "linkedArticle";


        /* NUMBERS */

        String FLAG             = "flag";

        String IDENTIFIER       = "identifier";

        String SITE             = "site";

        String STATUS           = "status";

        String USER             = "user";

        String TYPE             = "type";

        String LAYOUT           = "layout";

        String VOTE             = "vote";
    }

    /**
     * Names of the three list-valued fields. linkedArticle is a single reference and is named in
     * Attributes instead.
     */
    public interface Relationships {

        String VIDEOS           = "videos";

        String IMAGES           = "images";

        String KEYWORDS         = "keywords";
    }

    /**
     * Gson fills this from the JSON key "id". As the Realm primary key it identifies one stored
     * article, so two articles with the same id cannot both be stored.
     */
    @SerializedName("id")
    @PrimaryKey
    private long                            identifier;

    private String                          author;

    private String                          bitly;

    /**
     * created, published and updated are plain java.util.Date values, and nothing in this class
     * checks them for null or order.
     */
    private Date                            created;

    private String                          city;

    private String                          content;

    private String                          country;

    private String                          countrycode;

    private String                          origin;

    private String                          slug;

    private String                          title;

    /**
     * site, type, vote and user are stored as long numbers. Only type has an enum view here.
     */
    private long                            site;

    /**
     * The raw category number is read back through ArticleType.get. Values outside 1 to 15 still
     * store, but they map to NEWS.
     */
    private long                            type;

    private long                            vote;

    private int                             status;

    private Date                            published;

    private Date                            updated;

    private long                            user;

    /**
     * The raw flag number. ArticleFlag knows only 0 and 2, so any other stored value reads back as
     * NONE through getFlagEnum.
     */
    private int                             flag;

    private int                             layout;

    private String                          url;

    private String                          extUrl;

    private String                          extUrlAmp;
    
    @Ignore
    private ArticleFlag                     flagEnum;

    @Ignore
    private ArticleType                     typeEnum;

    /**
     * Other Article records tied to this one. Because the elements are of the same class, the
     * links can form cycles, which code walking them recursively must allow for.
     */
    private RealmList<Article>              duplicates;

    private RealmList<ArticleImage>         images;

    private RealmList<ArticleVideo>         videos;

    private RealmList<Keyword>              keywords;

    /**
     * Gson fills this from the JSON key "associateArticle". The stored field and its Attributes
     * name stay linkedArticle.
     */
    @SerializedName("associateArticle")
    private Article                         linkedArticle;


    /**
     * A plain new Article() skips the injection branch and keeps its values only in its own
     * fields.
     */
    public Article () {
        // Managed proxies need their Realm context before any field access
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Public accessors forward to realmGet$/realmSet$ rather than the field. Touching fields
     * directly on a proxy would bypass its database-backed overrides.
     */
    public String getAuthor () {
        return realmGet$author();
    }

    public void setAuthor (String author) {
        realmSet$author(author);
    }

    public String getBitly () {
        return realmGet$bitly();
    }

    public void setBitly (String bitly) {
        realmSet$bitly(bitly);
    }

    public String getCity () {
        return realmGet$city();
    }

    public void setCity (String city) {
        realmSet$city(city);
    }

    public String getContent () {
        return realmGet$content();
    }

    public void setContent (String content) {
        realmSet$content(content);
    }

    public String getCountry () {
        return realmGet$country();
    }

    public void setCountry (String country) {
        realmSet$country(country);
    }

    public String getCountrycode () {
        return realmGet$countrycode();
    }

    public void setCountrycode (String countrycode) {
        realmSet$countrycode(countrycode);
    }

    public Date getCreated () {
        return realmGet$created();
    }

    public void setCreated (Date created) {
        realmSet$created(created);
    }

    public int getFlag () {
        return realmGet$flag();
    }

    public void setFlag (int flag) {
        realmSet$flag(flag);
    }

    /**
     * Converts on each call: stored 2 gives DUPLICATE and 0 gives NONE. Any other number, such as
     * 5, also gives NONE, so the enum cannot tell an unknown flag from a clear one.
     */
    public ArticleFlag getFlagEnum () {
        return ArticleFlag.get(getFlag());
    }

    /**
     * Writes the enum's number into the int flag; for example, DUPLICATE stores 2. A null argument
     * throws NullPointerException before anything is written.
     */
    public void setFlagEnum (ArticleFlag flag) {
        realmSet$flag(flag.getValue());
    }

    public long getIdentifier () {
        return realmGet$identifier();
    }

    public void setIdentifier (long identifier) {
        realmSet$identifier(identifier);
    }

    public int getLayout () {
        return realmGet$layout();
    }

    public void setLayout (int layout) {
        realmSet$layout(layout);
    }

    public String getOrigin () {
        return realmGet$origin();
    }

    public void setOrigin (String origin) {
        realmSet$origin(origin);
    }

    public Date getPublished () {
        return realmGet$published();
    }

    public void setPublished (Date published) {
        realmSet$published(published);
    }

    public long getSite () {
        return realmGet$site();
    }

    public void setSite (long site) {
        realmSet$site(site);
    }

    public String getSlug () {
        return realmGet$slug();
    }

    public void setSlug (String slug) {
        realmSet$slug(slug);
    }

    public int getStatus () {
        return realmGet$status();
    }

    public void setStatus (int status) {
        realmSet$status(status);
    }

    public String getTitle () {
        return realmGet$title();
    }

    public void setTitle (String title) {
        realmSet$title(title);
    }

    public long getType () {
        return realmGet$type();
    }

    public void setType (long type) {
        realmSet$type(type);
    }

    /**
     * Looks up by the long type: 3 gives BUSINESS, while 0, 16 or a negative number all fall back
     * to NEWS, the same result as a stored 1.
     */
    public ArticleType getTypeEnum () {
        return ArticleType.get(getType());
    }


    /**
     * Stores the enum's int value widened to long; for example, REGIONS stores 15. A null argument
     * throws NullPointerException.
     */
    public void setTypeEnum (ArticleType type) {
        realmSet$type(type.getValue());
    }

    public Date getUpdated () {
        return realmGet$updated();
    }

    public void setUpdated (Date updated) {
        realmSet$updated(updated);
    }

    public long getUser () {
        return realmGet$user();
    }

    public void setUser (long user) {
        realmSet$user(user);
    }

    public long getVote () {
        return realmGet$vote();
    }

    public void setVote (long vote) {
        realmSet$vote(vote);
    }

    public RealmList<ArticleImage> getImages () {
        return realmGet$images();
    }

    public void setImages (RealmList<ArticleImage> images) {
        realmSet$images(images);
    }

    public RealmList<ArticleVideo> getVideos () {
        return realmGet$videos();
    }

    public void setVideos (RealmList<ArticleVideo> videos) {
        realmSet$videos(videos);
    }

    public RealmList<Article> getDuplicates () {
        return realmGet$duplicates();
    }

    public void setDuplicates (RealmList<Article> duplicates) {
        realmSet$duplicates(duplicates);
    }

    public RealmList<Keyword> getKeywords () {
        return realmGet$keywords();
    }

    public void setKeywords (RealmList<Keyword> keywords) {
        realmSet$keywords(keywords);
    }

    public String getUrl () {
        return realmGet$url();
    }

    public void setUrl (String url) {
        realmSet$url(url);
    }

    public String getExtUrl () {
        return realmGet$extUrl();
    }

    public void setExtUrl (String extUrl) {
        realmSet$extUrl(extUrl);
    }

    public String getExtUrlAmp () {
        return realmGet$extUrlAmp();
    }

    public void setExtUrlAmp (String extUrlAmp) {
        realmSet$extUrlAmp(extUrlAmp);
    }

    public Article getLinkedArticle () {
        return realmGet$linkedArticle();
    }

    public void setLinkedArticle (Article linkedArticle) {
        realmSet$linkedArticle(linkedArticle);
    }

    /**
     * These interface overrides read and write the fields directly. They are the only methods here
     * that touch stored state, which is what lets a proxy subclass swap in its own storage.
     */
    @Override
    public String realmGet$author () {
        return author;
    }

    @Override
    public String realmGet$bitly () {
        return bitly;
    }

    @Override
    public String realmGet$city () {
        return city;
    }

    @Override
    public String realmGet$content () {
        return content;
    }

    @Override
    public String realmGet$country () {
        return country;
    }

    @Override
    public String realmGet$countrycode () {
        return countrycode;
    }

    @Override
    public Date realmGet$created () {
        return created;
    }

    /**
     * The list overrides use a raw RealmList. The typed public getters return it with its element
     * type through an unchecked conversion.
     */
    @Override
    public RealmList realmGet$duplicates () {
        return duplicates;
    }

    @Override
    public String realmGet$extUrl () {
        return extUrl;
    }

    @Override
    public String realmGet$extUrlAmp () {
        return extUrlAmp;
    }

    @Override
    public int realmGet$flag () {
        return flag;
    }

    @Override
    public long realmGet$identifier () {
        return identifier;
    }

    @Override
    public RealmList realmGet$images () {
        return images;
    }

    @Override
    public RealmList realmGet$keywords () {
        return keywords;
    }

    @Override
    public int realmGet$layout () {
        return layout;
    }

    @Override
    public Article realmGet$linkedArticle () {
        return linkedArticle;
    }

    @Override
    public String realmGet$origin () {
        return origin;
    }

    @Override
    public Date realmGet$published () {
        return published;
    }

    @Override
    public long realmGet$site () {
        return site;
    }

    @Override
    public String realmGet$slug () {
        return slug;
    }

    @Override
    public int realmGet$status () {
        return status;
    }

    @Override
    public String realmGet$title () {
        return title;
    }

    @Override
    public long realmGet$type () {
        return type;
    }

    @Override
    public Date realmGet$updated () {
        return updated;
    }

    @Override
    public String realmGet$url () {
        return url;
    }

    @Override
    public long realmGet$user () {
        return user;
    }

    @Override
    public RealmList realmGet$videos () {
        return videos;
    }

    @Override
    public long realmGet$vote () {
        return vote;
    }

    /**
     * The setters assign without checks, so null strings, dates, lists or references are stored as
     * given.
     */
    @Override
    public void realmSet$author (String author) {
        this.author = author;
    }

    @Override
    public void realmSet$bitly (String bitly) {
        this.bitly = bitly;
    }

    @Override
    public void realmSet$city (String city) {
        this.city = city;
    }

    @Override
    public void realmSet$content (String content) {
        this.content = content;
    }

    @Override
    public void realmSet$country (String country) {
        this.country = country;
    }

    @Override
    public void realmSet$countrycode (String countrycode) {
        this.countrycode = countrycode;
    }

    @Override
    public void realmSet$created (Date created) {
        this.created = created;
    }

    @Override
    public void realmSet$duplicates (RealmList duplicates) {
        this.duplicates = duplicates;
    }

    @Override
    public void realmSet$extUrl (String extUrl) {
        this.extUrl = extUrl;
    }

    @Override
    public void realmSet$extUrlAmp (String extUrlAmp) {
        this.extUrlAmp = extUrlAmp;
    }

    @Override
    public void realmSet$flag (int flag) {
        this.flag = flag;
    }

    @Override
    public void realmSet$identifier (long identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$images (RealmList images) {
        this.images = images;
    }

    @Override
    public void realmSet$keywords (RealmList keywords) {
        this.keywords = keywords;
    }

    @Override
    public void realmSet$layout (int layout) {
        this.layout = layout;
    }

    @Override
    public void realmSet$linkedArticle (Article linkedArticle) {
        this.linkedArticle = linkedArticle;
    }

    @Override
    public void realmSet$origin (String origin) {
        this.origin = origin;
    }

    @Override
    public void realmSet$published (Date published) {
        this.published = published;
    }

    @Override
    public void realmSet$site (long site) {
        this.site = site;
    }

    @Override
    public void realmSet$slug (String slug) {
        this.slug = slug;
    }

    @Override
    public void realmSet$status (int status) {
        this.status = status;
    }

    @Override
    public void realmSet$title (String title) {
        this.title = title;
    }

    @Override
    public void realmSet$type (long type) {
        this.type = type;
    }

    @Override
    public void realmSet$updated (Date updated) {
        this.updated = updated;
    }

    @Override
    public void realmSet$url (String url) {
        this.url = url;
    }

    @Override
    public void realmSet$user (long user) {
        this.user = user;
    }

    @Override
    public void realmSet$videos (RealmList videos) {
        this.videos = videos;
    }

    @Override
    public void realmSet$vote (long vote) {
        this.vote = vote;
    }
}
