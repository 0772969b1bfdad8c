/*
 * Parcelable bean for one user review, holding its text, score, counts and nested lists of images,
 * praising users and replies. writeToParcel and the Parcel constructor form a pair: fields go out
 * and come back in one fixed sequence that differs from declaration order. The nested lists depend
 * on the CREATOR of Img, User and Evalution.
 */
package com.quanenix.ruguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Comment implements Parcelable {

    public String remarkid;
    public String userid;
    public String nickname;
    public String portrait;
    public String viewspotname;
    public float mark;
    public int goodnum;
    public String content;
    public String createtime;
    public int praise;
    public int replynum;
    public List<Img> images;
    public List<User> praises;
    public List<Evalution> evalutions;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout. viewspotname goes last even though it is declared
        // earlier. Any new field must be added at the same position in both this method and the
        // constructor.
        dest.writeString(this.remarkid);
        dest.writeString(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.portrait);
        dest.writeFloat(this.mark);
        dest.writeString(this.createtime);
        dest.writeString(this.content);
        dest.writeInt(this.praise);
        dest.writeInt(this.goodnum);
        dest.writeInt(this.replynum);
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.praises);
        dest.writeTypedList(this.evalutions);
        dest.writeString(this.viewspotname);
    }

    public Comment() {
    }

    /**
     * Reads strictly mirror writeToParcel. Swapping two reads of the same type silently mixes
     * their values, and swapping reads of different types misreads everything after them.
     */
    protected Comment(Parcel in) {
        this.remarkid = in.readString();
        this.userid = in.readString();
        this.nickname = in.readString();
        this.portrait = in.readString();
        this.mark = in.readFloat();
        this.createtime = in.readString();
        this.content = in.readString();
        this.praise = in.readInt();
        this.goodnum = in.readInt();
        this.replynum = in.readInt();
        this.images = in.createTypedArrayList(Img.CREATOR);
        this.praises = in.createTypedArrayList(User.CREATOR);
        this.evalutions = in.createTypedArrayList(Evalution.CREATOR);
        this.viewspotname = in.readString();
    }

    /**
     * Used by Parcel, and by typed lists of Comment such as Restaurant.remarks, to rebuild
     * instances.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
