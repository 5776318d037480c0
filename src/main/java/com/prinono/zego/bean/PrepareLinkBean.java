/*
 * Holds two ints and a string and parcels them after BaseBean's part, in the sequence num,
 * applied, applyid.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class PrepareLinkBean extends BaseBean {
    public int num;
    public String applied;
    public int applyid;

    public PrepareLinkBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part is written first because PrepareLinkBean(Parcel) calls super(in) before
        // reading num. The writeInt and writeString calls must keep the same sequence on both
        // sides.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.num);
        dest.writeString(this.applied);
        dest.writeInt(this.applyid);
    }

    protected PrepareLinkBean(Parcel in) {
        super(in);
        this.num = in.readInt();
        this.applied = in.readString();
        this.applyid = in.readInt();
    }

    @Override
    public String toString() {
        return "PrepareLinkBean{" +
                "num=" + num +
                ",applied=" + applied +
                ",applyid=" + applyid +
                "}";
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrepareLinkBean> CREATOR = new Creator<PrepareLinkBean>() {
        @Override
        public PrepareLinkBean createFromParcel(Parcel source) {
            return new PrepareLinkBean(source);
        }

        @Override
        public PrepareLinkBean[] newArray(int size) {
            return new PrepareLinkBean[size];
        }
    };
}
