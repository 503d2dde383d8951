package com.ixrinor.newsdeck.bo;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Pairs a Bitmap with an index; only the index can change after construction.
 */
public final class PicturesWithIndex implements Serializable {

    public int index;
    public final Bitmap bitmap;

    public PicturesWithIndex(int index, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.index = index;
    }
}
