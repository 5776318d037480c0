/*
 * Extends AuchorBean with two flags, in_group and isSelected. Only in_group is parcelled, written
 * after the parent state and read back as one byte. isSelected is never written, so an instance
 * rebuilt from a Parcel always has it false.
 */
package com.qihoo.qchatkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class ShareFriendBean extends AuchorBean {

    /**
     * 用户是否在群聊里面,默认为false
     */
    public boolean in_group = false;
    public boolean isSelected = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.in_group ? (byte) 1 : (byte) 0);
    }

    public ShareFriendBean() {
    }

    protected ShareFriendBean(Parcel in) {
        super(in);
        this.in_group = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ShareFriendBean> CREATOR = new Parcelable.Creator<ShareFriendBean>() {
        @Override
        public ShareFriendBean createFromParcel(Parcel source) {
            return new ShareFriendBean(source);
        }

        @Override
        public ShareFriendBean[] newArray(int size) {
            return new ShareFriendBean[size];
        }
    };
}
