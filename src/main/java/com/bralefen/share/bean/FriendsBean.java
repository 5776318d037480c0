/*
 * Holds one friend entry, three strings and three flags, and moves it between components as an
 * Android Parcelable; writeToParcel and the Parcel constructor must handle the fields in the same
 * order, or values land in the wrong fields.
 */
package com.bralefen.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendsBean implements Parcelable {
    public String name;
    public String url;
    public String id;
    /**
     * Not set by the public constructor, so it starts false, but it is still written to and read
     * from the Parcel.
     */
    public boolean isselect;
    public boolean ismore;
    public boolean isQH;

    public FriendsBean(String name, String url, String id, boolean ismore, boolean isQH) {
        this.name = name;
        this.url = url;
        this.id = id;
        this.ismore = ismore;
        this.isQH = isQH;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.id);
        // Each flag takes one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isselect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ismore ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isQH ? (byte) 1 : (byte) 0);
    }

    protected FriendsBean(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
        this.id = in.readString();
        this.isselect = in.readByte() != 0;
        this.ismore = in.readByte() != 0;
        this.isQH = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FriendsBean> CREATOR = new Parcelable.Creator<FriendsBean>() {
        @Override
        public FriendsBean createFromParcel(Parcel source) {
            return new FriendsBean(source);
        }

        @Override
        public FriendsBean[] newArray(int size) {
            return new FriendsBean[size];
        }
    };

    @Override
    public String toString() {
        return "ShareSize{" +
               '}';
    }
}
