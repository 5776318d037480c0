/*
 * Carries one applyid string on top of the state BaseBean already holds, and moves both across an
 * Android Parcel.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class ApplyLinkBean extends BaseBean {
    public String applyid;

    public ApplyLinkBean() {
    }

    @Override
    public String toString() {
        return "ApplyLinkBean{" +
                "applyid='" + applyid + '\'' +
                '}';
    }

    /**
     * BaseBean state is written first, then applyid. The Parcel constructor below must read in
     * exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.applyid);
    }

    /**
     * Calls super(in) before reading applyid, so BaseBean takes its own bytes first, matching
     * writeToParcel.
     */
    protected ApplyLinkBean(Parcel in) {
        super(in);
        this.applyid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApplyLinkBean> CREATOR = new Creator<ApplyLinkBean>() {
        @Override
        public ApplyLinkBean createFromParcel(Parcel source) {
            return new ApplyLinkBean(source);
        }

        @Override
        public ApplyLinkBean[] newArray(int size) {
            return new ApplyLinkBean[size];
        }
    };
}
