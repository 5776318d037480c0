/*
 * Holds two flags and one pack for the first-charge feature and moves them through an Android
 * Parcel. The flags travel as single bytes and the pack as a nested Parcelable, so this bean sits
 * between the top-level holder and the pack in the same parcel.
 */
package com.bralefen.firstcharge.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class FirstChargeSummaryBean extends BaseBean {

    public boolean is_in_time;
    public boolean first_charged;
    public FirstChargePackBean pack_list;

    @Override
    public String toString() {
        return "FirstChargeSummaryBean{" +
                "is_in_time=" + is_in_time +
                ", first_charged=" + first_charged +
                ", pack_list=" + pack_list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each boolean is stored as byte 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte(this.is_in_time ? (byte) 1 : (byte) 0);
        dest.writeByte(this.first_charged ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.pack_list, flags);
    }

    public FirstChargeSummaryBean() {
    }

    protected FirstChargeSummaryBean(Parcel in) {
        super(in);
        this.is_in_time = in.readByte() != 0;
        this.first_charged = in.readByte() != 0;
        // The pack field holds one pack object, not a list; it is read with the pack class's
        // loader and stays null if it was null when written.
        this.pack_list = in.readParcelable(FirstChargePackBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<FirstChargeSummaryBean> CREATOR = new Parcelable.Creator<FirstChargeSummaryBean>() {
        @Override
        public FirstChargeSummaryBean createFromParcel(Parcel source) {
            return new FirstChargeSummaryBean(source);
        }

        @Override
        public FirstChargeSummaryBean[] newArray(int size) {
            return new FirstChargeSummaryBean[size];
        }
    };
}
