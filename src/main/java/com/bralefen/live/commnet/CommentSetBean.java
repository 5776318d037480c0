/*
 * Parcelable bean that adds one boolean flag on top of BaseBean's parcelled state.
 */
package com.bralefen.live.commnet;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class CommentSetBean extends BaseBean {
    boolean play = false;

    public CommentSetBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag is written as one byte, 1 or 0, after the superclass fields. The Parcel
        // constructor reads it back at the same position and treats any non-zero byte as true, so
        // a new field must go in the same place on both sides.
        dest.writeByte(this.play ? (byte) 1 : (byte) 0);
    }

    protected CommentSetBean(Parcel in) {
        super(in);
        this.play = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CommentSetBean> CREATOR = new Parcelable.Creator<CommentSetBean>() {
        @Override
        public CommentSetBean createFromParcel(Parcel source) {
            return new CommentSetBean(source);
        }

        @Override
        public CommentSetBean[] newArray(int size) {
            return new CommentSetBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
