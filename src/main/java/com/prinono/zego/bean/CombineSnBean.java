/*
 * Holds five public strings and moves them through a Parcel with no superclass state.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CombineSnBean implements Parcelable {
    public String android;
    public String ios;
    public String sn;
    public String channel;
    public String usign;

    public CombineSnBean() {
    }

    /**
     * The wire order is android, ios, sn, channel, usign. The Parcel constructor reads the same
     * sequence, so adding or reordering a field means changing both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.android);
        dest.writeString(this.ios);
        dest.writeString(this.sn);
        dest.writeString(this.channel);
        dest.writeString(this.usign);
    }

    protected CombineSnBean(Parcel in) {
        this.android = in.readString();
        this.ios = in.readString();
        this.sn = in.readString();
        this.channel = in.readString();
        this.usign = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR lets Android rebuild instances and arrays from a Parcel. Every slot of the array
     * from newArray starts as null.
     */
    public static final Parcelable.Creator<CombineSnBean> CREATOR = new Parcelable.Creator<CombineSnBean>() {
        @Override
        public CombineSnBean createFromParcel(Parcel source) {
            return new CombineSnBean(source);
        }

        @Override
        public CombineSnBean[] newArray(int size) {
            return new CombineSnBean[size];
        }
    };
}
