/*
 * Describes a payment quote with a coupon applied: order and paid amounts, converted and bonus
 * amounts, the count of usable coupons, text descriptions and the chosen CouponBean. Although it
 * extends BaseBean, its parcel format holds only its own fields in the order writeToParcel uses,
 * and both readFromParcel and the Parcel constructor read that same order. The nested coupon is
 * stored as a Parcelable, so CouponBean's own layout sits inline after the two description
 * strings.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class PayCouponBean extends BaseBean {
    public float orderAmount;//订单总金额（怪兽）
    public float payAmount;//实际支付金额（怪兽）
    public float bean;//折算怪兽（怪兽）
    public float awardBean;//额外赠送怪兽数量（怪兽）
    public int total;//可用优惠券数量
    public String discountSubtitle;
    public String discountDetail;
    public String calcDesc;
    public CouponBean couponInfo;

    /**
     * Reads only this class's fields with no parent state first, so it matches writeToParcel,
     * which also skips super, as does the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.orderAmount = source.readFloat();
        this.payAmount = source.readFloat();
        this.bean = source.readFloat();
        this.awardBean = source.readFloat();
        this.discountSubtitle = source.readString();
        this.discountDetail = source.readString();
        // Resolves the CouponBean class name that writeParcelable stored, using its class loader;
        // a null coupon round-trips as null.
        this.couponInfo = source.readParcelable(CouponBean.class.getClassLoader());
        this.total = source.readInt();
        this.calcDesc = source.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.orderAmount);
        dest.writeFloat(this.payAmount);
        dest.writeFloat(this.bean);
        dest.writeFloat(this.awardBean);
        dest.writeString(this.discountSubtitle);
        dest.writeString(this.discountDetail);
        // Passes the incoming flags on to the nested coupon, whose writeToParcel does not read
        // them.
        dest.writeParcelable(this.couponInfo, flags);
        // total follows the coupon rather than the other amounts, and every reader expects it
        // there; moving it on one side only would make a reader take coupon bytes as the count.
        dest.writeInt(this.total);
        dest.writeString(this.calcDesc);
    }

    public PayCouponBean() {
    }

    protected PayCouponBean(Parcel in) {
        this.orderAmount = in.readFloat();
        this.payAmount = in.readFloat();
        this.bean = in.readFloat();
        this.awardBean = in.readFloat();
        this.discountSubtitle = in.readString();
        this.discountDetail = in.readString();
        // Same read as readFromParcel, so a parcel made by writeToParcel can be restored either
        // through CREATOR or onto an existing instance.
        this.couponInfo = in.readParcelable(CouponBean.class.getClassLoader());
        this.total = in.readInt();
        this.calcDesc = in.readString();
    }

    public static final Parcelable.Creator<PayCouponBean> CREATOR = new Parcelable.Creator<PayCouponBean>() {
        @Override
        public PayCouponBean createFromParcel(Parcel source) {
            return new PayCouponBean(source);
        }

        @Override
        public PayCouponBean[] newArray(int size) {
            return new PayCouponBean[size];
        }
    };
}
