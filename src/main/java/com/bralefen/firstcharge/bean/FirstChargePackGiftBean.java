/*
 * Holds one gift entry of a first-charge pack and moves it through an Android Parcel. It is
 * written and read as an element of the pack's typed list, so its CREATOR is what rebuilds each
 * entry. The base fields come first, then two ints, five strings and two ints, in an order both
 * directions must share.
 */
package com.bralefen.firstcharge.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class FirstChargePackGiftBean extends BaseBean {

    public int gift_id;
    public String giftname;
    public String gift_desc;
    public String award_desc;
    public String gift_icon;
    public String gift_pic;
    public int type;
    public int num;

    @Override
    public String toString() {
        return "FirstChargePackGiftBean{" +
                "gift_id=" + gift_id +
                ", giftname='" + giftname + '\'' +
                ", gift_desc='" + gift_desc + '\'' +
                ", award_desc='" + award_desc + '\'' +
                ", gift_icon='" + gift_icon + '\'' +
                ", gift_pic='" + gift_pic + '\'' +
                ", type=" + type +
                ", num=" + num +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first because the base constructor reads them first in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.gift_id);
        dest.writeString(this.giftname);
        dest.writeString(this.gift_desc);
        dest.writeString(this.award_desc);
        dest.writeString(this.gift_icon);
        dest.writeString(this.gift_pic);
        dest.writeInt(this.type);
        dest.writeInt(this.num);
    }

    public FirstChargePackGiftBean() {
    }

    protected FirstChargePackGiftBean(Parcel in) {
        // Must run before the field reads so the parcel position sits at the first gift field.
        super(in);
        this.gift_id = in.readInt();
        this.giftname = in.readString();
        this.gift_desc = in.readString();
        this.award_desc = in.readString();
        this.gift_icon = in.readString();
        this.gift_pic = in.readString();
        // The two ints are read last, mirroring the final two writes; reordering either side mixes
        // up values without any error.
        this.type = in.readInt();
        this.num = in.readInt();
    }

    public static final Parcelable.Creator<FirstChargePackGiftBean> CREATOR = new Parcelable.Creator<FirstChargePackGiftBean>() {
        @Override
        public FirstChargePackGiftBean createFromParcel(Parcel source) {
            return new FirstChargePackGiftBean(source);
        }

        @Override
        public FirstChargePackGiftBean[] newArray(int size) {
            return new FirstChargePackGiftBean[size];
        }
    };
}
