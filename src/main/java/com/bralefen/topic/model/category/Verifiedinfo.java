/*
 * Holds a user's verification details as nullable fields and supports only Parcel transfer,
 * through CREATOR and the paired write method and constructor. The boxed Integer and Boolean
 * fields let a missing value stay null rather than becoming 0 or false.
 */
package com.bralefen.topic.model.category;

import android.os.Parcel;
import android.os.Parcelable;

public class Verifiedinfo implements Parcelable {

    public String credentials;
    public Integer type;
    public String realname;
    public Integer status;
    public String error;
    public Boolean official;
    
    public static final Creator<Verifiedinfo> CREATOR = new Creator<Verifiedinfo>() {
        @Override
        public Verifiedinfo createFromParcel(Parcel in) {
            return new Verifiedinfo(in);
        }

        @Override
        public Verifiedinfo[] newArray(int size) {
            return new Verifiedinfo[size];
        }
    };

    public Verifiedinfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.credentials);
        dest.writeValue(this.type);
        dest.writeString(this.realname);
        dest.writeValue(this.status);
        dest.writeString(this.error);
        dest.writeValue(this.official);
    }
    
    protected Verifiedinfo(Parcel in) {
        // Reads in the same order as writeToParcel; each boxed value is cast from readValue, so a
        // null written there comes back as null.
        this.credentials = in.readString();
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.realname = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.error = in.readString();
        this.official = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
