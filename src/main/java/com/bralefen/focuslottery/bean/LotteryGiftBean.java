/*
 * Gift details attached to a lottery, parcelled as two strings followed by an int.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LotteryGiftBean implements Parcelable {
    public String gift_id; //礼物ID
    public String gift_name; //礼物名称
    /**
     * Sent with writeInt, so it must fit in a 32-bit int; when unset it travels as 0.
     */
    public int gift_price; // 礼物价格

    public LotteryGiftBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gift_id);
        dest.writeString(this.gift_name);
        dest.writeInt(this.gift_price);
    }

    /**
     * Reads fields in write order; swapping the two string reads here would silently swap the id
     * and the name.
     */
    protected LotteryGiftBean(Parcel in) {
        this.gift_id = in.readString();
        this.gift_name = in.readString();
        this.gift_price = in.readInt();
    }

    public static final Parcelable.Creator<LotteryGiftBean> CREATOR = new Parcelable.Creator<LotteryGiftBean>() {
        @Override
        public LotteryGiftBean createFromParcel(Parcel source) {
            return new LotteryGiftBean(source);
        }

        @Override
        public LotteryGiftBean[] newArray(int size) {
            return new LotteryGiftBean[size];
        }
    };
}
