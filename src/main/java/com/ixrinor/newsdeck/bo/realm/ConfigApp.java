/*
 * Persists the app's root configuration as a Realm object keyed by site id. It holds three image
 * base URLs, an intro block, a list of ConfigType entries and a ConfigMenu of filters and links.
 * The nested interfaces hold field names as strings, so callers can name fields in Realm queries
 * without repeating literal text. Each constant equals the spelling of its Java field.
 */
package com.ixrinor.newsdeck.bo.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// Racine
public class ConfigApp extends RealmObject {

    /**
     * Names of the scalar fields, kept identical to the Java field names below.
     */
    public interface Attributes {
        String VERSION = "version";
        String SITE_ID = "siteId";
        String IMAGE_BASE_URL = "imageBaseUrl";
        String IMAGE_BASE_LOGO_URL = "imageBaseLogoUrl";
        String IMAGE_BASE_TWEET_URL = "imageBaseTweetUrl";
    }

    /**
     * Names of the fields that link to other Realm objects.
     */
    public interface Relationships {
        String TYPES = "types";
        String MENU = "menu";
    }

    private long version;
    /**
     * As the primary key, siteId means the store holds at most one ConfigApp per site id.
     */
    @PrimaryKey
    private long siteId;
    private String imageBaseUrl;
    private String imageBaseLogoUrl;
    private String imageBaseTweetUrl;
    private ConfigIntro intro;
    private RealmList<ConfigType> types;
    private ConfigMenu menu;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public String getImageBaseUrl() {
        return imageBaseUrl;
    }

    public void setImageBaseUrl(String imageBaseUrl) {
        this.imageBaseUrl = imageBaseUrl;
    }

    public String getImageBaseLogoUrl() {
        return imageBaseLogoUrl;
    }

    public void setImageBaseLogoUrl(String imageBaseLogoUrl) {
        this.imageBaseLogoUrl = imageBaseLogoUrl;
    }

    public String getImageBaseTweetUrl() {
        return imageBaseTweetUrl;
    }

    public void setImageBaseTweetUrl(String imageBaseTweetUrl) {
        this.imageBaseTweetUrl = imageBaseTweetUrl;
    }

    public ConfigIntro getIntro() {
        return intro;
    }

    public void setIntro(ConfigIntro intro) {
        this.intro = intro;
    }

    public RealmList<ConfigType> getTypes() {
        return types;
    }

    public void setTypes(RealmList<ConfigType> types) {
        this.types = types;
    }

    public ConfigMenu getMenu() {
        return menu;
    }

    public void setMenu(ConfigMenu menu) {
        this.menu = menu;
    }
}
