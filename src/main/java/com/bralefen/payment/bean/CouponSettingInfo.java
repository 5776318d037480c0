/*
 * Holds coupon settings as an integer permission value and two text fields, parcelled in
 * declaration order. writeToParcel and the Parcel constructor must keep that same order, or the
 * strings would be read into the wrong fields.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponSettingInfo implements Parcelable {

    /**
     * Kept as a plain int, not a boolean, so whatever value the source supplies survives the
     * parcel unchanged; the code here gives it no meaning.
     */
    public int allow_use_coupon;
    public String coupon_tips;
    public String coupon_title_description;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.allow_use_coupon);
        dest.writeString(this.coupon_tips);
        dest.writeString(this.coupon_title_description);
    }

    protected CouponSettingInfo(Parcel in) {
        this.allow_use_coupon = in.readInt();
        this.coupon_tips = in.readString();
        this.coupon_title_description = in.readString();
    }

    public static final Creator<CouponSettingInfo> CREATOR = new Creator<CouponSettingInfo>() {
        @Override
        public CouponSettingInfo createFromParcel(Parcel source) {
            return new CouponSettingInfo(source);
        }

        @Override
        public CouponSettingInfo[] newArray(int size) {
            return new CouponSettingInfo[size];
        }
    };
}
