/*
 * Parcelable bean for one visited-city entry: city id, name, two image strings, creation time and
 * coordinates, all stored as strings. writeToParcel and the Parcel constructor both follow
 * declaration order. FootprintsInfo carries lists of these through this CREATOR.
 */
package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Footprints implements Parcelable {

    public String cityid;
    public String name;
    public String smallimage;
    public String image;
    public String createtime;
    public String lat;
    public String lng;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cityid);
        dest.writeString(this.name);
        dest.writeString(this.smallimage);
        dest.writeString(this.image);
        dest.writeString(this.createtime);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
    }

    public Footprints() {
    }

    /**
     * Reads mirror the writes one for one. A null string written with writeString reads back as
     * null.
     */
    protected Footprints(Parcel in) {
        this.cityid = in.readString();
        this.name = in.readString();
        this.smallimage = in.readString();
        this.image = in.readString();
        this.createtime = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
    }

    public static final Parcelable.Creator<Footprints> CREATOR = new Parcelable.Creator<Footprints>() {
        @Override
        public Footprints createFromParcel(Parcel source) {
            return new Footprints(source);
        }

        @Override
        public Footprints[] newArray(int size) {
            return new Footprints[size];
        }
    };
}
