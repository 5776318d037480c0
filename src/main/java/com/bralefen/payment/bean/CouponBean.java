/*
 * Carries one coupon's display text, validity fields, status and minimum-spend threshold, plus a
 * UI selection flag, and lets the whole record cross Android Parcel boundaries. writeToParcel and
 * the Parcel constructor handle the same fourteen fields in the same order, so CREATOR can rebuild
 * an equal copy; any field added to one must be added at the same position in the other.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponBean implements Parcelable {
    public String couponType;
    public String couponCode;
    public String effectAt;
    public String expireAt;
    public String period;
    public String payDeadline;
    public String payDesc;
    public String couponDiscountTitle;
    public String couponTypeDesc;
    public String title;
    public String expireTip;
    public String couponStatus;
    public float leastConsumeAmount;//优惠券使用最低消费

    /**
     * Defaults to false and is parcelled as a single byte, so a selection made in one component
     * survives the trip to another.
     */
    public boolean isSelected = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.couponType);
        dest.writeString(this.couponCode);
        dest.writeString(this.effectAt);
        dest.writeString(this.expireAt);
        dest.writeString(this.period);
        dest.writeString(this.payDeadline);
        dest.writeString(this.payDesc);
        dest.writeString(this.couponDiscountTitle);
        dest.writeString(this.couponTypeDesc);
        dest.writeString(this.title);
        dest.writeString(this.expireTip);
        dest.writeString(this.couponStatus);
        dest.writeFloat(this.leastConsumeAmount);
        // Booleans go out as one byte: true becomes 1 and false 0; the reader maps any nonzero
        // byte back to true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields strictly in the order writeToParcel wrote them; reordering either side shifts
     * every later value, e.g. swapping the first two reads would put couponCode into couponType.
     */
    protected CouponBean(Parcel in) {
        this.couponType = in.readString();
        this.couponCode = in.readString();
        this.effectAt = in.readString();
        this.expireAt = in.readString();
        this.period = in.readString();
        this.payDeadline = in.readString();
        this.payDesc = in.readString();
        this.couponDiscountTitle = in.readString();
        this.couponTypeDesc = in.readString();
        this.title = in.readString();
        this.expireTip = in.readString();
        this.couponStatus = in.readString();
        this.leastConsumeAmount = in.readFloat();
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<CouponBean> CREATOR = new Creator<CouponBean>() {
        @Override
        public CouponBean createFromParcel(Parcel source) {
            return new CouponBean(source);
        }

        @Override
        public CouponBean[] newArray(int size) {
            return new CouponBean[size];
        }
    };
}
