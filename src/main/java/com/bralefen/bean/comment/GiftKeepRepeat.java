/*
 * Wraps a single int count so it can be passed as a Parcelable; writeToParcel and the Parcel
 * constructor move only that number, and CREATOR rebuilds it.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftKeepRepeat implements Parcelable {

    public int number;

    public GiftKeepRepeat() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.number);
    }

    protected GiftKeepRepeat(Parcel in) {
        this.number = in.readInt();
    }

    public static final Creator<GiftKeepRepeat> CREATOR = new Creator<GiftKeepRepeat>() {
        @Override
        public GiftKeepRepeat createFromParcel(Parcel source) {
            return new GiftKeepRepeat(source);
        }

        @Override
        public GiftKeepRepeat[] newArray(int size) {
            return new GiftKeepRepeat[size];
        }
    };
}
