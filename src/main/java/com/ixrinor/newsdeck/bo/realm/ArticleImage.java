package com.ixrinor.newsdeck.bo.realm;

import io.realm.ArticleImageRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.internal.RealmObjectProxy;

public class ArticleImage extends RealmObject implements ArticleImageRealmProxyInterface {

    /**
     * Field names as strings. Each matches a field below, and usageEnum has no entry because it is
     * not stored.
     */
    public interface Attributes {

        String COPYRIGHT    = "copyright";

        String LEGEND       = "legend";

        String NAME         = "name";

        String URL          = "url";

        String USAGE        = "usage";

        String WIDTH        = "width";

        String HEIGHT       = "height";

    }

    private String          copyright;

    private String          legend;

    private String          name;

    private String          url;

    private int             usage;

    /**
     * width and height stay 0 unless set, and nothing here checks that they are positive.
     */
    private int             width;

    private int             height;

    @Ignore
    private ImageUsage      usageEnum;

    public ArticleImage () {
        // Managed proxies need their Realm context before any field access
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getCopyright () {
        return realmGet$copyright();
    }

    public void setCopyright (String copyright) {
        realmSet$copyright(copyright);
    }

    public String getLegend () {
        return realmGet$legend();
    }

    public void setLegend (String legend) {
        realmSet$legend(legend);
    }

    public String getName () {
        return realmGet$name();
    }

    public void setName (String name) {
        realmSet$name(name);
    }

    public String getUrl () {
        return realmGet$url();
    }

    public void setUrl (String url) {
        realmSet$url(url);
    }

    public int getUsage () {
        return realmGet$usage();
    }

    public void setUsage (int usage) {
        realmSet$usage(usage);
    }

    /**
     * Converts the stored int on every call through ImageUsage.get, so how an unknown code maps is
     * decided there.
     */
    public ImageUsage getUsageEnum () {
        return ImageUsage.get(getUsage());
    }

    /**
     * Stores the enum's number. A null argument throws NullPointerException before the field
     * changes.
     */
    public void setUsageEnum (ImageUsage usage) {
        realmSet$usage(usage.getValue());
    }

    public int getWidth () {
        return realmGet$width();
    }

    public void setWidth (int width) {
        realmSet$width(width);
    }

    public int getHeight () {
        return realmGet$height();
    }

    public void setHeight (int height) {
        realmSet$height(height);
    }

    @Override
    public String realmGet$copyright () {
        return copyright;
    }

    @Override
    public int realmGet$height () {
        return height;
    }

    @Override
    public String realmGet$legend () {
        return legend;
    }

    @Override
    public String realmGet$name () {
        return name;
    }

    @Override
    public String realmGet$url () {
        return url;
    }

    @Override
    public int realmGet$usage () {
        return usage;
    }

    @Override
    public int realmGet$width () {
        return width;
    }

    @Override
    public void realmSet$copyright (String copyright) {
        this.copyright = copyright;
    }

    @Override
    public void realmSet$height (int height) {
        this.height = height;
    }

    @Override
    public void realmSet$legend (String legend) {
        this.legend = legend;
    }

    @Override
    public void realmSet$name (String name) {
        this.name = name;
    }

    @Override
    public void realmSet$url (String url) {
        this.url = url;
    }

    @Override
    public void realmSet$usage (int usage) {
        this.usage = usage;
    }

    @Override
    public void realmSet$width (int width) {
        this.width = width;
    }
}
