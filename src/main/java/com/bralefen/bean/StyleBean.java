/*
 * Wraps a single int type and carries it through a Parcel as that one int.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StyleBean implements Parcelable {


    /**
     * Sets type directly; the no-argument constructor below leaves it at 0.
     */
    public StyleBean(int type) {
        this.type = type;
    }

    public int type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
    }

    public StyleBean() {
    }

    /**
     * Reads back the single int written by writeToParcel.
     */
    protected StyleBean(Parcel in) {
        this.type = in.readInt();
    }

    public static final Creator<StyleBean> CREATOR = new Creator<StyleBean>() {
        @Override
        public StyleBean createFromParcel(Parcel source) {
            return new StyleBean(source);
        }

        @Override
        public StyleBean[] newArray(int size) {
            return new StyleBean[size];
        }
    };
}
