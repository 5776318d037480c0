package com.bralefen.fansgroup.bean.targetbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The star block of the target task screen's answer (TargetTaskBean.star); nothing reads a field
 * of it, so it is carried as it is parcelled, empty.
 */
public class Star implements Parcelable {

    public Star() {
    }

    protected Star(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Star> CREATOR = new Creator<Star>() {
        @Override
        public Star createFromParcel(Parcel source) {
            return new Star(source);
        }

        @Override
        public Star[] newArray(int size) {
            return new Star[size];
        }
    };
}
