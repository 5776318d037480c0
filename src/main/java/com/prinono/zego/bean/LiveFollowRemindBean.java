/*
 * Carries whether a followed-live reminder applies and an integer live timestamp, with defaults of
 * false and 0 for a bean built by the no-arg constructor.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveFollowRemindBean implements Parcelable {

    public boolean isFollow = false;
    public int liveTs = 0;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as a byte of 1 or 0 and is read back as true for any nonzero byte;
        // liveTs follows it.
        dest.writeByte(this.isFollow ? (byte) 1 : (byte) 0);
        dest.writeInt(this.liveTs);
    }

    public LiveFollowRemindBean() {
    }

    protected LiveFollowRemindBean(Parcel in) {
        this.isFollow = in.readByte() != 0;
        this.liveTs = in.readInt();
    }

    public static final Creator<LiveFollowRemindBean> CREATOR = new Creator<LiveFollowRemindBean>() {
        @Override
        public LiveFollowRemindBean createFromParcel(Parcel source) {
            return new LiveFollowRemindBean(source);
        }

        @Override
        public LiveFollowRemindBean[] newArray(int size) {
            return new LiveFollowRemindBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
