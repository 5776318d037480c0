/*
 * Adds one boolean, eachother, to the fields BaseBean parcels, so instances can be passed between
 * Android components.
 */
package com.bralefen.main.pengpeng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class LikeBean extends BaseBean {
    public boolean eachother;

    public LikeBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Booleans travel as one byte: 1 for true, 0 for false. This write must stay after the
        // superclass write so the constructor reads the values in the same order.
        dest.writeByte(this.eachother ? (byte) 1 : (byte) 0);
    }

    protected LikeBean(Parcel in) {
        super(in);
        this.eachother = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LikeBean> CREATOR = new Parcelable.Creator<LikeBean>() {
        @Override
        public LikeBean createFromParcel(Parcel source) {
            return new LikeBean(source);
        }

        @Override
        public LikeBean[] newArray(int size) {
            return new LikeBean[size];
        }
    };
}
