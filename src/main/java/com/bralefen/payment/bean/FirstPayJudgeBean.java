/*
 * Adds a single url to the xutils BaseBean and parcels it after the parent's own state.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class FirstPayJudgeBean extends BaseBean {

    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first and super(in) reads them first, so url always sits after
        // them in the parcel; dropping either super call would misalign the read.
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
    }

    public FirstPayJudgeBean() {
    }

    protected FirstPayJudgeBean(Parcel in) {
        super(in);
        this.url = in.readString();
    }

    public static final Parcelable.Creator<FirstPayJudgeBean> CREATOR = new Parcelable.Creator<FirstPayJudgeBean>() {
        @Override
        public FirstPayJudgeBean createFromParcel(Parcel source) {
            return new FirstPayJudgeBean(source);
        }

        @Override
        public FirstPayJudgeBean[] newArray(int size) {
            return new FirstPayJudgeBean[size];
        }
    };
}
