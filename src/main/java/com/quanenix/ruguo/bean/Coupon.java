/*
 * Parcelable bean for a single coupon: id, memo, a type code, image and code strings, end time and
 * coordinates. writeToParcel and the Parcel constructor both follow declaration order.
 */
package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {

    public String couponid;
    public String memo;
    /**
     * Compared with the CouponType constants (0 image, 1 QR code, 2 bar code) when rows are bound.
     */
    public short type;
    public String image;
    public String qrcode;
    public String code;
    public String endtime;
    public String lat;
    public String lng;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.couponid);
        dest.writeString(this.memo);
        // type is widened to an int for writing and cast back to short when read, so values in
        // short range round-trip unchanged.
        dest.writeInt(this.type);
        dest.writeString(this.image);
        dest.writeString(this.qrcode);
        dest.writeString(this.code);
        dest.writeString(this.endtime);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
    }

    public Coupon() {
    }

    protected Coupon(Parcel in) {
        this.couponid = in.readString();
        this.memo = in.readString();
        this.type = (short) in.readInt();
        this.image = in.readString();
        this.qrcode = in.readString();
        this.code = in.readString();
        this.endtime = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
    }

    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
