package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of a route. voice is the URL of its audio clip, empty when it has none.
 */
public class Scene implements Parcelable {

    public String sceneid;
    public String title;
    public String content;
    public String image;
    public String voice;
    public String shareurl;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in declaration order; the Parcel constructor reads the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sceneid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.image);
        dest.writeString(this.voice);
        dest.writeString(this.shareurl);
    }

    public Scene() {
    }

    protected Scene(Parcel in) {
        this.sceneid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.image = in.readString();
        this.voice = in.readString();
        this.shareurl = in.readString();
    }

    public static final Parcelable.Creator<Scene> CREATOR = new Parcelable.Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel source) {
            return new Scene(source);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
