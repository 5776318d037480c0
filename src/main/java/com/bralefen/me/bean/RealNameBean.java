/*
 * BaseBean subclass with two flags, iscert and isadult, that are appended to the parcel after
 * BaseBean's own fields.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * 用户是否实名
 */

public class RealNameBean extends BaseBean {
    public RealNameBean() {
    }

    public boolean iscert;
    public boolean isadult;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each flag is one byte, 1 or 0, and reading treats any nonzero byte as true. The order
        // iscert then isadult must match the constructor, or the two values trade places.
        dest.writeByte(this.iscert ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isadult ? (byte) 1 : (byte) 0);
    }

    protected RealNameBean(Parcel in) {
        super(in);
        this.iscert = in.readByte() != 0;
        this.isadult = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RealNameBean> CREATOR = new Creator<RealNameBean>() {
        @Override
        public RealNameBean createFromParcel(Parcel source) {
            return new RealNameBean(source);
        }

        @Override
        public RealNameBean[] newArray(int size) {
            return new RealNameBean[size];
        }
    };
}
