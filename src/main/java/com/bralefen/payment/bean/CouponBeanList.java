package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class CouponBeanList extends BaseBean {

    public List<CouponBean> list;

    /**
     * Reads only the list and skips BaseBean's fields, as writeToParcel and the Parcel
     * constructor do.
     */
    public void readFromParcel(Parcel source) {
        this.list = source.createTypedArrayList(CouponBean.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Does not call super, so the parent's fields are not written; the Parcel constructor
        // does not read them either.
        dest.writeTypedList(this.list);
    }

    public CouponBeanList() {
    }

    protected CouponBeanList(Parcel in) {
        this.list = in.createTypedArrayList(CouponBean.CREATOR);
    }

    public static final Parcelable.Creator<CouponBeanList> CREATOR = new Parcelable.Creator<CouponBeanList>() {
        @Override
        public CouponBeanList createFromParcel(Parcel source) {
            return new CouponBeanList(source);
        }

        @Override
        public CouponBeanList[] newArray(int size) {
            return new CouponBeanList[size];
        }
    };
}
