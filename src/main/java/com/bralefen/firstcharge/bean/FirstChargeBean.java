/*
 * Holds one first-charge summary and moves it through an Android Parcel, writing the base fields
 * first and then the summary, and reading them back in the same order.
 */
package com.bralefen.firstcharge.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class FirstChargeBean extends BaseBean {

    public FirstChargeSummaryBean summary;

    @Override
    public String toString() {
        return "FirstChargeBean{" +
                "summary=" + summary +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.summary, flags);
    }

    public FirstChargeBean() {
    }

    protected FirstChargeBean(Parcel in) {
        super(in);
        // Uses the summary class's own loader so the class name stored by writeParcelable
        // resolves; a summary that was null when written comes back as null.
        this.summary = in.readParcelable(FirstChargeSummaryBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<FirstChargeBean> CREATOR = new Parcelable.Creator<FirstChargeBean>() {
        @Override
        public FirstChargeBean createFromParcel(Parcel source) {
            return new FirstChargeBean(source);
        }

        @Override
        public FirstChargeBean[] newArray(int size) {
            return new FirstChargeBean[size];
        }
    };
}
