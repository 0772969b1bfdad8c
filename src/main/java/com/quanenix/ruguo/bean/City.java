package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * lat and lng are kept as strings and parsed with Double.valueOf. flag is 2 in the addfootprint
 * reply when the city was newly lit.
 */
public class City implements Parcelable {

    public String cityid;
    public String name;
    public String smallimage;
    public String image;
    public String summary;
    public String lat;
    public String lng;
    public boolean viewrestaurant;
    public boolean viewshop;
    public int flag;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in declaration order; the Parcel constructor reads the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cityid);
        dest.writeString(this.name);
        dest.writeString(this.smallimage);
        dest.writeString(this.image);
        dest.writeString(this.summary);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeByte(this.viewrestaurant ? (byte) 1 : (byte) 0);
        dest.writeByte(this.viewshop ? (byte) 1 : (byte) 0);
        dest.writeInt(this.flag);
    }

    public City() {
    }

    protected City(Parcel in) {
        this.cityid = in.readString();
        this.name = in.readString();
        this.smallimage = in.readString();
        this.image = in.readString();
        this.summary = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
        this.viewrestaurant = in.readByte() != 0;
        this.viewshop = in.readByte() != 0;
        this.flag = in.readInt();
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
