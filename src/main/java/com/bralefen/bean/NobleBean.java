/*
 * Holds an id, a mystery id, an online flag and an icon, and copies them through a Parcel in that
 * order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 贵族
 */
public class NobleBean implements Parcelable {
    public String id;
    public String mystery_id;
    public boolean mystery_online;
    public String icon;
    
    public NobleBean(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.mystery_id);
        // The flag takes one byte between the two ids and the icon; the constructor reads any
        // nonzero value as true.
        dest.writeByte(mystery_online ? (byte) 1 : (byte) 0);
        dest.writeString(this.icon);
    }

    protected NobleBean(Parcel in) {
        this.id = in.readString();
        this.mystery_id = in.readString();
        this.mystery_online = in.readByte() != 0;
        this.icon = in.readString();
    }

    public static final Parcelable.Creator<NobleBean> CREATOR = new Parcelable.Creator<NobleBean>() {
        @Override
        public NobleBean createFromParcel(Parcel source) {
            return new NobleBean(source);
        }

        @Override
        public NobleBean[] newArray(int size) {
            return new NobleBean[size];
        }
    };
}
