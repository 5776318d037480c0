/*
 * Holds five string fields for a feed entry, with count and pubtime kept as text, and copies them
 * through a Parcel in declaration order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonFeed implements Parcelable{
    public String type;
    public String resid;
    public String content;
    public String count;
    public String pubtime;


    public PersonFeed(){}


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Because count is a String, no number parsing happens here, and a null count is written
        // and read back as null.
        dest.writeString(this.type);
        dest.writeString(this.resid);
        dest.writeString(this.content);
        dest.writeString(this.count);
        dest.writeString(this.pubtime);
    }

    protected PersonFeed(Parcel in) {
        this.type = in.readString();
        this.resid = in.readString();
        this.content = in.readString();
        this.count = in.readString();
        this.pubtime = in.readString();
    }

    public static final Parcelable.Creator<PersonFeed> CREATOR = new Parcelable.Creator<PersonFeed>() {
        @Override
        public PersonFeed createFromParcel(Parcel source) {
            return new PersonFeed(source);
        }

        @Override
        public PersonFeed[] newArray(int size) {
            return new PersonFeed[size];
        }
    };
}
