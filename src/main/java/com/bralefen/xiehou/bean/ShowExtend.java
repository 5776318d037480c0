/*
 * A parcelable holder for a single string. The card adapter shows that string as the badge text
 * for the two special room modes.
 */
package com.bralefen.xiehou.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShowExtend implements Parcelable {
    /**
     * May be null. It is parceled with writeString and read back with readString.
     */
    public String desc;
    public ShowExtend() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.desc);
    }

    protected ShowExtend(Parcel in) {
        this.desc = in.readString();
    }

    public static final Creator<ShowExtend> CREATOR = new Creator<ShowExtend>() {
        @Override
        public ShowExtend createFromParcel(Parcel source) {
            return new ShowExtend(source);
        }

        @Override
        public ShowExtend[] newArray(int size) {
            return new ShowExtend[size];
        }
    };
}
