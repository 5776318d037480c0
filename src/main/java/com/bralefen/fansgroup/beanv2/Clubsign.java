/*
 * Holds whether a sign-in has happened and its score, written to a Parcel as a byte flag followed
 * by an int.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

public class Clubsign implements Parcelable{

    public boolean is_sign;
    public int score;


    /**
     * The only constructor is this protected Parcel one, so code outside the package or its
     * subclasses gets instances through CREATOR. Any nonzero byte reads as true.
     */
    protected Clubsign(Parcel in) {
        is_sign = in.readByte() != 0;
        score = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (is_sign ? 1 : 0));
        dest.writeInt(score);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Clubsign> CREATOR = new Creator<Clubsign>() {
        @Override
        public Clubsign createFromParcel(Parcel in) {
            return new Clubsign(in);
        }

        @Override
        public Clubsign[] newArray(int size) {
            return new Clubsign[size];
        }
    };
}
