/*
 * Carries a gift's name, id and icon across component boundaries; the only constructor reads the
 * three strings from a Parcel, and writeToParcel writes them in the same name, id, icon order that
 * it expects.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

public class Gift implements Parcelable {
    public String giftname;
    public String giftid;
    public String gifticon;

    protected Gift(Parcel in) {
        giftname = in.readString();
        giftid = in.readString();
        gifticon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(giftname);
        dest.writeString(giftid);
        dest.writeString(gifticon);
    }

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
