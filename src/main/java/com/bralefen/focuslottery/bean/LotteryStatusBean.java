/*
 * Three yes/no flags parcelled as three bytes, in the order follow, fans, gift.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LotteryStatusBean implements Parcelable{
    public boolean follow;
    public boolean fans;
    public boolean gift;

    public LotteryStatusBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is one byte: true writes 1 and false writes 0.
        dest.writeByte(this.follow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fans ? (byte) 1 : (byte) 0);
        dest.writeByte(this.gift ? (byte) 1 : (byte) 0);
    }

    protected LotteryStatusBean(Parcel in) {
        // Reads the flags back in write order; any nonzero byte counts as true.
        this.follow = in.readByte() != 0;
        this.fans = in.readByte() != 0;
        this.gift = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LotteryStatusBean> CREATOR = new Parcelable.Creator<LotteryStatusBean>() {
        @Override
        public LotteryStatusBean createFromParcel(Parcel source) {
            return new LotteryStatusBean(source);
        }

        @Override
        public LotteryStatusBean[] newArray(int size) {
            return new LotteryStatusBean[size];
        }
    };
}
