/*
 * Parcelable result pairing a numeric user id with a success flag, written in that order and read
 * back the same way.
 */
package com.bralefen.me.anchor.family.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AnchorPersonalBean implements Parcelable {

    public static final Creator<AnchorPersonalBean> CREATOR = new Creator<AnchorPersonalBean>() {
        @Override
        public AnchorPersonalBean createFromParcel(Parcel in) {
            return new AnchorPersonalBean(in);
        }

        @Override
        public AnchorPersonalBean[] newArray(int size) {
            return new AnchorPersonalBean[size];
        }
    };
    public int uid;
    public boolean success;

    protected AnchorPersonalBean(Parcel in) {
        uid = in.readInt();
        // The boolean travels as one byte: writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        success = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeByte((byte) (success ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
