/*
 * Groups a gift's Android and iOS effect settings with a year-gift flag. Its queries read only the
 * Android side and return defaults when that side is missing; ToffeeGiftBean reads the iOS side
 * directly. It parcels after BaseBean's data, with the boolean sent as a byte.
 */
package com.dalvalor.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ToffeeGiftPropertyBean extends BaseBean {
    public boolean isYearGift;               // 是否是年度礼物
    public ToffeeGiftPropertyAndroid property_android;
    public ToffeeGiftPropertyAndroid property_ios;

    /**
     * Returns a bean with both platform objects null, so every query below takes its missing-side
     * default.
     */
    public static ToffeeGiftPropertyBean createCompatible() {
        ToffeeGiftPropertyBean bean = new ToffeeGiftPropertyBean();
        return bean;
    }

    /**
     * Copies each platform object that exists through its own copyBean; isYearGift is not carried
     * and stays false in the copy.
     */
    public ToffeeGiftPropertyBean copyBean() {
        ToffeeGiftPropertyBean copy = new ToffeeGiftPropertyBean();
        if (this.property_android != null) {
            copy.property_android = this.property_android.copyBean();
        }
        if (this.property_ios != null) {
            copy.property_ios = this.property_ios.copyBean();
        }
        return copy;
    }

    //是否支持特效礼物
    public boolean isSupportEffectGift() {
        return property_android != null && property_android.isEffectGift();
    }

    //是安卓多彩
    public boolean isAndroidFaceU() {
        return property_android != null && property_android.isFaceU();
    }

    /**
     * Unlike getTag, which falls back to an empty string, this returns null when the Android side
     * is missing.
     */
    public String getFaceUrl() {
        return (property_android == null) ? null : property_android.pic;
    }

    public String getTag() {
        return property_android == null ? "" : property_android.getTag();
    }

    @Override
    public String toString() {
        return "GiftPropertyBean{" +
                ", property_android=" + property_android +
                ", property_ios=" + property_ios +
                '}';
    }

    public static final Parcelable.Creator<ToffeeGiftPropertyBean> CREATOR = new Parcelable.Creator<ToffeeGiftPropertyBean>() {
        @Override
        public ToffeeGiftPropertyBean createFromParcel(Parcel source) {
            return new ToffeeGiftPropertyBean(source);
        }

        @Override
        public ToffeeGiftPropertyBean[] newArray(int size) {
            return new ToffeeGiftPropertyBean[size];
        }
    };

    public ToffeeGiftPropertyBean() {
    }

    protected ToffeeGiftPropertyBean(Parcel in) {
        super(in);
        // The boolean travels as a byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        this.isYearGift = in.readByte() != 0;
        this.property_android = in.readParcelable(ToffeeGiftPropertyAndroid.class.getClassLoader());
        this.property_ios = in.readParcelable(ToffeeGiftPropertyAndroid.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.isYearGift ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.property_android, flags);
        dest.writeParcelable(this.property_ios, flags);
    }
}
