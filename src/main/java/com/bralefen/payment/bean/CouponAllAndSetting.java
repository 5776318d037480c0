package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * 本账户拥有的折扣券总数及设置
 */
public class CouponAllAndSetting extends BaseBean {

    public int total;
    public CouponSettingInfo setting;

    public CouponAllAndSetting() {
    }

    /**
     * Skips the BaseBean fields, so it lines up with writeToParcel and the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        this.total = in.readInt();
        this.setting = in.readParcelable(CouponSettingInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseBean fields are not written, and the Parcel constructor does not read them.
        dest.writeInt(this.total);
        dest.writeParcelable(this.setting, flags);
    }


    protected CouponAllAndSetting(Parcel in) {
        this.total = in.readInt();
        this.setting = in.readParcelable(CouponSettingInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<CouponAllAndSetting> CREATOR = new Parcelable.Creator<CouponAllAndSetting>() {
        @Override
        public CouponAllAndSetting createFromParcel(Parcel source) {
            return new CouponAllAndSetting(source);
        }

        @Override
        public CouponAllAndSetting[] newArray(int size) {
            return new CouponAllAndSetting[size];
        }
    };
}
