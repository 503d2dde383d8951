/*
 * Holds an image's id, its URL and an Integer defaultBitmap, plus a Bitmap that starts null and is
 * filled in later through setBtm.
 */
package com.ixrinor.newsdeck.appWidget.data;

import android.graphics.Bitmap;

public class ImageEntity {

    private String url;
    private Integer id;
    private Integer defaultBitmap;
    /**
     * This is the only mutable field, and it stays null until setBtm is called.
     */
    private Bitmap btm;

    public ImageEntity(Integer id, String url, Integer defaultBitmap) {
        this.id = id;
        this.url = url;
        this.defaultBitmap = defaultBitmap;
    }

    public String getUrl() {
        return url;
    }

    public Integer getId() {
        return id;
    }

    public Integer getDefaultBitmap() {
        return defaultBitmap;
    }

    public Bitmap getBtm() {
        return btm;
    }

    public void setBtm(Bitmap btm) {
        this.btm = btm;
    }
}
