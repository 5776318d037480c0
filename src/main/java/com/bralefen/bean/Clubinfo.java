/*
 * Carries two counts, clubsnum and membernum, and moves them across Android Parcels.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Clubinfo implements Parcelable {
    public int clubsnum;
    public int membernum;

    /**
     * The only constructor reads from a Parcel and is protected, so outside this package and its
     * subclasses instances come only through CREATOR.
     */
    protected Clubinfo(Parcel in) {
        clubsnum = in.readInt();
        membernum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(clubsnum);
        dest.writeInt(membernum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Clubinfo> CREATOR = new Creator<Clubinfo>() {
        @Override
        public Clubinfo createFromParcel(Parcel in) {
            return new Clubinfo(in);
        }

        @Override
        public Clubinfo[] newArray(int size) {
            return new Clubinfo[size];
        }
    };
}
