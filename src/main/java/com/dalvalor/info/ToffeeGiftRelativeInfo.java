/*
 * Carries the repeat-send data attached to a gift: a repeat id and count, a KTV flag, and a
 * property bean that ToffeeGiftBean uses when it has no property of its own. All four fields are
 * parcelled in one fixed order.
 */
package com.dalvalor.info;

import android.os.Parcel;
import android.os.Parcelable;

public class ToffeeGiftRelativeInfo implements Parcelable {
    public String repeatId;                              // 连击ID
    public int repeatNum;                                // 连击数字
    public int ktv;                                      // 是否是ktv礼物
    public ToffeeGiftPropertyBean property; // 礼物属性配置

    public ToffeeGiftRelativeInfo(String repeatId, int repeatNum, ToffeeGiftPropertyBean property) {
        this.repeatId = repeatId;
        this.repeatNum = repeatNum;
        this.property = property;
    }

    /**
     * Builds a placeholder with the current time in milliseconds as repeatId, a repeat count of 1
     * and a property bean whose platform objects are both null.
     */
    public static ToffeeGiftRelativeInfo createCompatible() {
        String id = String.valueOf(System.currentTimeMillis());
        ToffeeGiftPropertyBean propertyBean = ToffeeGiftPropertyBean.createCompatible();
        return new ToffeeGiftRelativeInfo(id, 1, propertyBean);
    }

    /**
     * ktv is ignored here, so an info with only ktv set still counts as empty, while repeatNum 1
     * alone makes it non-empty.
     */
    public boolean isEmpty() {
        return repeatId == null && property == null && repeatNum == 0;
    }

    @Override
    public String toString() {
        return "GiftRelativeInfo{" +
                "repeatId='" + repeatId + '\'' +
                ", repeatNum=" + repeatNum +
                ", property=" + property +
                '}';
    }

    public static final Parcelable.Creator<ToffeeGiftRelativeInfo> CREATOR = new Parcelable.Creator<ToffeeGiftRelativeInfo>() {
        @Override
        public ToffeeGiftRelativeInfo createFromParcel(Parcel source) {
            return new ToffeeGiftRelativeInfo(source);
        }

        @Override
        public ToffeeGiftRelativeInfo[] newArray(int size) {
            return new ToffeeGiftRelativeInfo[size];
        }
    };

    public ToffeeGiftRelativeInfo() {
    }

    /**
     * Reads repeatId, repeatNum, ktv and property in the order writeToParcel writes them.
     */
    protected ToffeeGiftRelativeInfo(Parcel in) {
        this.repeatId = in.readString();
        this.repeatNum = in.readInt();
        this.ktv = in.readInt();
        this.property = in.readParcelable(ToffeeGiftPropertyBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.repeatId);
        dest.writeInt(this.repeatNum);
        dest.writeInt(this.ktv);
        dest.writeParcelable(this.property, flags);
    }
}
