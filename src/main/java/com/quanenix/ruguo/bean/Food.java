package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dish of a restaurant; only its image URL is shown. Parcelable because Restaurant writes its
 * foods with writeList.
 */
public class Food implements Parcelable {

    public String image;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
    }

    public Food() {
    }

    protected Food(Parcel in) {
        this.image = in.readString();
    }

    public static final Parcelable.Creator<Food> CREATOR = new Parcelable.Creator<Food>() {
        @Override
        public Food createFromParcel(Parcel source) {
            return new Food(source);
        }

        @Override
        public Food[] newArray(int size) {
            return new Food[size];
        }
    };
}
