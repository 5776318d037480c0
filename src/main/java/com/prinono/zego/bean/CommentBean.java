/*
 * Adds an int waittime to BaseBean and parcels it after the superclass state.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class CommentBean extends BaseBean {
    /**
     * Starts at -1 on a newly built object. A parcel round trip keeps whatever value was written,
     * -1 included.
     */
    public int waittime = -1;

    public CommentBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.waittime);
    }

    /**
     * super(in) must come first so BaseBean reads its own bytes before waittime.
     */
    protected CommentBean(Parcel in) {
        super(in);
        this.waittime = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
