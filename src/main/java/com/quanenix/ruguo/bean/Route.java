/*
 * Parcelable bean for a viewing spot: descriptive strings, a double average, coordinates kept as
 * strings, city and country names and a list of Scene items. writeToParcel writes every field in
 * declaration order, and the Parcel constructor reads them back in exactly that sequence. The
 * scene list comes last and is read through Scene.CREATOR.
 */
package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Route implements Parcelable {

    public String viewspotid;
    public String name;
    public String summary;
    public String image;
    public String needtime;
    public double average;
    public String address;
    public String arrivaltype;
    public String opentime;
    public String ticket;
    public String memo;
    public String lat;
    public String lng;
    public String cityname;
    public String countryname;
    public List<Scene> scenes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.viewspotid);
        dest.writeString(this.name);
        dest.writeString(this.summary);
        dest.writeString(this.image);
        dest.writeString(this.needtime);
        // This is the only non-string scalar. Its position between needtime and address must match
        // in the reader, or every later field is misread.
        dest.writeDouble(this.average);
        dest.writeString(this.address);
        dest.writeString(this.arrivaltype);
        dest.writeString(this.opentime);
        dest.writeString(this.ticket);
        dest.writeString(this.memo);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeString(this.cityname);
        dest.writeString(this.countryname);
        dest.writeTypedList(this.scenes);
    }

    public Route() {
    }

    protected Route(Parcel in) {
        this.viewspotid = in.readString();
        this.name = in.readString();
        this.summary = in.readString();
        this.image = in.readString();
        this.needtime = in.readString();
        this.average = in.readDouble();
        this.address = in.readString();
        this.arrivaltype = in.readString();
        this.opentime = in.readString();
        this.ticket = in.readString();
        this.memo = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
        this.cityname = in.readString();
        this.countryname = in.readString();
        // A null scenes list written by writeTypedList comes back null.
        this.scenes = in.createTypedArrayList(Scene.CREATOR);
    }

    public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel source) {
            return new Route(source);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}
