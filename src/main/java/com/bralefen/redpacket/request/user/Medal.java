/*
 * Pairs two strings, kind and medal, and parcels them in that order. The user classes in this
 * package read lists of it through Medal.CREATOR with createTypedArrayList.
 */
package com.bralefen.redpacket.request.user;

import android.os.Parcel;
import android.os.Parcelable;

public class Medal implements Parcelable{
    public String kind;
    public String medal;

    public Medal(){

    }

    /**
     * The reading constructor sits above writeToParcel here, but its read order must still match
     * that method: kind, then medal.
     */
    protected Medal(Parcel in) {
        this.kind = in.readString();
        this.medal = in.readString();
    }

    public static final Creator<Medal> CREATOR = new Creator<Medal>() {
        @Override
        public Medal createFromParcel(Parcel source) {
            return new Medal(source);
        }

        @Override
        public Medal[] newArray(int size) {
            return new Medal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kind);
        dest.writeString(this.medal);
    }
}
