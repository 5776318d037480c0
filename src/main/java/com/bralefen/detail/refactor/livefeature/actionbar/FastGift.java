package com.bralefen.detail.refactor.livefeature.actionbar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gift the host puts on the viewers' action bar for sending with one tap (host sync
 * "external_gift"): which gift, its icon and its price.
 */
public class FastGift implements Parcelable {

    public String giftid;
    public String icon;
    public long amount;

    public FastGift() {
    }

    protected FastGift(Parcel in) {
        giftid = in.readString();
        icon = in.readString();
        amount = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(giftid);
        dest.writeString(icon);
        dest.writeLong(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FastGift> CREATOR = new Creator<FastGift>() {
        @Override
        public FastGift createFromParcel(Parcel source) {
            return new FastGift(source);
        }

        @Override
        public FastGift[] newArray(int size) {
            return new FastGift[size];
        }
    };
}
