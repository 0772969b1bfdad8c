/*
 * Carries one shop record, with its images and coupons, between Android components as a
 * Parcelable. writeToParcel flattens the fields into a Parcel, and CREATOR rebuilds an object
 * through the protected Parcel constructor. That constructor must read the fields back in exactly
 * the order they were written.
 */
package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Welfare implements Parcelable {
    public String shopid;
    public short type;
    public String name;
    public String image;
    public String memo;
    public String route;
    public List<Img> images;
    public String traffic;
    public String contactphone;
    public String shophours;
    public short usershop;
    public List<Coupon> coupons;

    public Welfare() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format. It differs from declaration order, and the Parcel
     * constructor mirrors it one for one, so a new field must go at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shopid);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.memo);
        dest.writeString(this.route);
        dest.writeTypedList(this.images);
        dest.writeString(this.traffic);
        dest.writeString(this.contactphone);
        dest.writeString(this.shophours);
        // The two short fields travel as ints: a type of 3 is written as the int 3 and cast back
        // to the short 3 on read.
        dest.writeInt(this.type);
        dest.writeInt(this.usershop);
        dest.writeTypedList(this.coupons);
    }

    public static final Creator<Welfare> CREATOR = new Creator<Welfare>() {
        @Override
        public Welfare createFromParcel(Parcel source) {
            return new Welfare(source);
        }

        @Override
        public Welfare[] newArray(int size) {
            return new Welfare[size];
        }
    };

    protected Welfare(Parcel in) {
        this.shopid = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.memo = in.readString();
        this.route = in.readString();
        this.images = in.createTypedArrayList(Img.CREATOR);
        this.traffic = in.readString();
        this.contactphone = in.readString();
        this.shophours = in.readString();
        this.type = (short) in.readInt();
        this.usershop = (short) in.readInt();
        this.coupons = in.createTypedArrayList(Coupon.CREATOR);
    }
}
