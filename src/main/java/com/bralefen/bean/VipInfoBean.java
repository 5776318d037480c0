/*
 * Holds a VIP level, the points still needed to level up and an upgrade page URL. It parcels them
 * as two ints followed by a string.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VipInfoBean implements Parcelable{

    public int level;    //vip等级
    public int toUp;  //升级还需积分
    public String url; //VIP升级页地址


    public VipInfoBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeInt(this.toUp);
        dest.writeString(this.url);
    }

    /**
     * Reads level, toUp and then url in writeToParcel's order.
     */
    protected VipInfoBean(Parcel in) {
        this.level = in.readInt();
        this.toUp = in.readInt();
        this.url = in.readString();
    }

    public static final Creator<VipInfoBean> CREATOR = new Creator<VipInfoBean>() {
        @Override
        public VipInfoBean createFromParcel(Parcel source) {
            return new VipInfoBean(source);
        }

        @Override
        public VipInfoBean[] newArray(int size) {
            return new VipInfoBean[size];
        }
    };
}
