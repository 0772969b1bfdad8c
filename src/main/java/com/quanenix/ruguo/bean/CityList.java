/*
 * Parcelable pair of lists, hot cities and countries, so the whole set can be passed between
 * Android components. Each list is written with writeTypedList and read back in the same order
 * with its element type's CREATOR.
 */
package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CityList implements Parcelable {

    public List<City> hotcitys;
    public List<Country> countrys;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(hotcitys);
        dest.writeTypedList(countrys);
    }

    public CityList() {
    }

    /**
     * Reads must follow the order used in writeToParcel. A null list written there comes back
     * null.
     */
    protected CityList(Parcel in) {
        hotcitys = in.createTypedArrayList(City.CREATOR);
        countrys = in.createTypedArrayList(Country.CREATOR);
    }

    public static final Creator<CityList> CREATOR = new Creator<CityList>() {
        @Override
        public CityList createFromParcel(Parcel source) {
            return new CityList(source);
        }

        @Override
        public CityList[] newArray(int size) {
            return new CityList[size];
        }
    };
}
