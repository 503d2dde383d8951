/*
 * A one-field Parcelable for a widget article's URL. The creator rebuilds it from a parcel, and
 * the parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.ixrinor.newsdeck.appWidget.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The article a widget entry opens: its URL (AMP when available). Parcelable so that it can travel
 * as an intent extra.
 */
public class DataArticleObject implements Parcelable {

    public static final Creator<DataArticleObject> CREATOR = new Creator<DataArticleObject>() {
        @Override
        public DataArticleObject createFromParcel(Parcel in) {
            return new DataArticleObject(in);
        }

        @Override
        public DataArticleObject[] newArray(int size) {
            return new DataArticleObject[size];
        }
    };

    public String url;

    public DataArticleObject() {
    }

    protected DataArticleObject(Parcel in) {
        // Reads back the single string that writeToParcel writes; a null URL round-trips as null.
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
