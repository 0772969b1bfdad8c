/*
 * Parcelable bean for one restaurant: identity and display fields, coordinates stored as strings,
 * a rating average, a review count and nested lists of images, foods and reviews.
 * RestaurantAdapter parses lat and lng from this bean and shows average in a RatingBar. Both
 * parcel directions follow declaration order.
 */
package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Restaurant implements Parcelable {

    public String restaurantid;
    public String name;
    public String image;
    public String consume;
    public String lat;
    public String lng;
    /**
     * RestaurantAdapter casts this to float before setting it on the RatingBar.
     */
    public double average;
    public int remarkcount;
    public List<Img> images;
    public String route;
    public String traffic;
    public String contactphone;
    public String shophours;
    public List<Food> foods;
    public List<Comment> remarks;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.restaurantid);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.consume);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeDouble(this.average);
        dest.writeInt(this.remarkcount);
        dest.writeTypedList(this.images);
        dest.writeString(this.route);
        dest.writeString(this.traffic);
        dest.writeString(this.contactphone);
        dest.writeString(this.shophours);
        // foods uses writeList rather than writeTypedList. Each element is written with its type
        // information and read back through readList with Food's class loader.
        dest.writeList(this.foods);
        dest.writeTypedList(this.remarks);
    }

    public Restaurant() {
    }

    protected Restaurant(Parcel in) {
        this.restaurantid = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.consume = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
        this.average = in.readDouble();
        this.remarkcount = in.readInt();
        this.images = in.createTypedArrayList(Img.CREATOR);
        this.route = in.readString();
        this.traffic = in.readString();
        this.contactphone = in.readString();
        this.shophours = in.readString();
        // readList appends into an existing list, so one is created first. A null foods list
        // written by writeList reads back as this empty list instead of null.
        this.foods = new ArrayList<Food>();
        in.readList(this.foods, Food.class.getClassLoader());
        // Rebuilt with Comment.CREATOR, so this read depends on Comment's parcel layout.
        this.remarks = in.createTypedArrayList(Comment.CREATOR);
    }

    public static final Parcelable.Creator<Restaurant> CREATOR = new Parcelable.Creator<Restaurant>() {
        @Override
        public Restaurant createFromParcel(Parcel source) {
            return new Restaurant(source);
        }

        @Override
        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };
}
