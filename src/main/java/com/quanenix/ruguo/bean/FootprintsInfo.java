/*
 * Parcelable wrapper pairing a share URL with a list of Footprints entries. The string is written
 * first and the typed list second. The constructor reads them back in that order using
 * Footprints.CREATOR, and a null list is restored as null.
 */
package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FootprintsInfo implements Parcelable {

    public String shareurl;
    public List<Footprints> footprints;

    public FootprintsInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shareurl);
        dest.writeTypedList(this.footprints);
    }

    protected FootprintsInfo(Parcel in) {
        this.shareurl = in.readString();
        this.footprints = in.createTypedArrayList(Footprints.CREATOR);
    }

    public static final Parcelable.Creator<FootprintsInfo> CREATOR = new Parcelable.Creator<FootprintsInfo>() {
        @Override
        public FootprintsInfo createFromParcel(Parcel source) {
            return new FootprintsInfo(source);
        }

        @Override
        public FootprintsInfo[] newArray(int size) {
            return new FootprintsInfo[size];
        }
    };
}
