/*
 * Holds a country with its flag image and its cities, and is Parcelable so a country and all its
 * City objects can travel in an Intent or Bundle. writeToParcel and the Parcel constructor must
 * keep the same field order, and CREATOR is what the framework uses to rebuild it.
 */
package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Country implements Parcelable {

    public String countryid;
    public String name;
    public String nationalflag;
    public List<City> citys;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * citys is written last; a null list is read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.countryid);
        dest.writeString(this.name);
        dest.writeString(this.nationalflag);
        dest.writeTypedList(this.citys);
    }

    public Country() {
    }

    protected Country(Parcel in) {
        this.countryid = in.readString();
        this.name = in.readString();
        this.nationalflag = in.readString();
        // Each city is rebuilt through City.CREATOR, so City's own write and read orders must
        // match as well.
        this.citys = in.createTypedArrayList(City.CREATOR);
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
