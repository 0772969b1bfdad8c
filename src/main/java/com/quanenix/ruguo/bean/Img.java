package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * path is an image URL from the server, or a local file path for a picture still to upload.
 */
public class Img implements Parcelable {

    public String path;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
    }

    public Img() {
    }

    protected Img(Parcel in) {
        this.path = in.readString();
    }

    public static final Parcelable.Creator<Img> CREATOR = new Parcelable.Creator<Img>() {
        @Override
        public Img createFromParcel(Parcel source) {
            return new Img(source);
        }

        @Override
        public Img[] newArray(int size) {
            return new Img[size];
        }
    };
}
