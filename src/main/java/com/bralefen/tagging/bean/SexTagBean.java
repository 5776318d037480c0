/*
 * Wraps a single sex string as a Parcelable. The no-argument constructor leaves it null, and the
 * parcel holds only that one string, written with writeString and read back with readString.
 */
package com.bralefen.tagging.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SexTagBean implements Parcelable {

    public String sex;

    public SexTagBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sex);
    }

    protected SexTagBean(Parcel in) {
        this.sex = in.readString();
    }

    public static final Creator<SexTagBean> CREATOR = new Creator<SexTagBean>() {
        @Override
        public SexTagBean createFromParcel(Parcel source) {
            return new SexTagBean(source);
        }

        @Override
        public SexTagBean[] newArray(int size) {
            return new SexTagBean[size];
        }
    };
}
