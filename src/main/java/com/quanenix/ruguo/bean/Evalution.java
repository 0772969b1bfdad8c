/*
 * Parcelable bean for one reply to a review, holding its author, the replied-to nickname, the text
 * and the time, all as strings. The parcel layout puts portrait before nickname and time before
 * repliednickname, and reading follows exactly that order.
 */
package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Evalution implements Parcelable {

    public String evalutionid;
    public String userid;
    public String nickname;
    public String portrait;
    public String repliednickname;
    public String content;
    public String time;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.evalutionid);
        dest.writeString(this.userid);
        // All fields are strings, so a misordered read would not fail; it would put values into
        // the wrong fields. Keep both methods in step.
        dest.writeString(this.portrait);
        dest.writeString(this.nickname);
        dest.writeString(this.time);
        dest.writeString(this.repliednickname);
        dest.writeString(this.content);
    }

    public Evalution() {
    }

    protected Evalution(Parcel in) {
        this.evalutionid = in.readString();
        this.userid = in.readString();
        this.portrait = in.readString();
        this.nickname = in.readString();
        this.time = in.readString();
        this.repliednickname = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<Evalution> CREATOR = new Parcelable.Creator<Evalution>() {
        @Override
        public Evalution createFromParcel(Parcel source) {
            return new Evalution(source);
        }

        @Override
        public Evalution[] newArray(int size) {
            return new Evalution[size];
        }
    };
}
