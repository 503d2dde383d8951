/*
 * Parcelable holder of a widget video's type and URL; the creator rebuilds it through the parcel
 * constructor.
 */
package com.ixrinor.newsdeck.appWidget.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video of a widget article: its type ("youtube" or another player) and its URL. Parcelable so
 * that it can travel as an intent extra.
 */
public class DataVideoObject implements Parcelable {

    public static final Creator<DataVideoObject> CREATOR = new Creator<DataVideoObject>() {
        @Override
        public DataVideoObject createFromParcel(Parcel in) {
            return new DataVideoObject(in);
        }

        @Override
        public DataVideoObject[] newArray(int size) {
            return new DataVideoObject[size];
        }
    };

    public String type;
    public String url;

    public DataVideoObject() {
    }

    protected DataVideoObject(Parcel in) {
        // Must read the type and then the URL, the order writeToParcel writes them; swapping
        // either side would exchange the two values.
        type = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that the parcel constructor reads back.
        dest.writeString(type);
        dest.writeString(url);
    }
}
