package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * tokenCode and tokenInfo come with the login reply and are sent back as headers. citynum and
 * msgnum are filled only by user/info.
 */
public class User implements Parcelable, Cloneable {

    public String userid;
    public String nickname;
    public String portrait;
    public String tokenCode;
    public String tokenInfo;
    public int citynum;
    public int msgnum;

    /**
     * A shallow copy; every field is a string or a number.
     */
    @Override
    public User clone() {
        try {
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in declaration order; the Parcel constructor reads the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.portrait);
        dest.writeString(this.tokenCode);
        dest.writeString(this.tokenInfo);
        dest.writeInt(this.citynum);
        dest.writeInt(this.msgnum);
    }

    public User() {
    }

    protected User(Parcel in) {
        this.userid = in.readString();
        this.nickname = in.readString();
        this.portrait = in.readString();
        this.tokenCode = in.readString();
        this.tokenInfo = in.readString();
        this.citynum = in.readInt();
        this.msgnum = in.readInt();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
