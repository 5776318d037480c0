/*
 * Wraps a charge reply: a ChargeInfo and an HBXTInfo on top of the BaseBean fields. When
 * parcelled, BaseBean writes its fields first, then the two nested objects with flags 0. The
 * Parcel constructor reads them in the same order and uses each class's own class loader so the
 * nested Parcelable types can be found.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * 对服务器Charge请求返回的结果，其实只是对充值结果包装了一层
 */
public class ChargeBean extends BaseBean {

    public ChargeInfo charge_info;
    public HBXTInfo hbxt_info;

    public ChargeBean() {
        super();
    }

    @Override
    public String toString() {
        return "ChargeBean{" +
                "charge_info=" + charge_info +
                ", hbxt_info=" + hbxt_info +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.charge_info, 0);
        dest.writeParcelable(this.hbxt_info, 0);
    }

    protected ChargeBean(Parcel in) {
        super(in);
        // writeParcelable accepts a null object, so either nested field may come back null here.
        this.charge_info = in.readParcelable(ChargeInfo.class.getClassLoader());
        this.hbxt_info = in.readParcelable(HBXTInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChargeBean> CREATOR = new Parcelable.Creator<ChargeBean>() {
        @Override
        public ChargeBean createFromParcel(Parcel source) {
            return new ChargeBean(source);
        }

        @Override
        public ChargeBean[] newArray(int size) {
            return new ChargeBean[size];
        }
    };
}
