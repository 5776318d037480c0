/*
 * Holds one feature switch, record_video, and moves it through a Parcel as a single byte.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedFuncSwitchInfo implements Parcelable {
    public boolean record_video;

    protected FeedFuncSwitchInfo(Parcel in) {
        // writeToParcel stores 1 for true and 0 for false, and any non-zero byte reads back as
        // true.
        record_video = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (record_video ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeedFuncSwitchInfo> CREATOR = new Creator<FeedFuncSwitchInfo>() {
        @Override
        public FeedFuncSwitchInfo createFromParcel(Parcel in) {
            return new FeedFuncSwitchInfo(in);
        }

        @Override
        public FeedFuncSwitchInfo[] newArray(int size) {
            return new FeedFuncSwitchInfo[size];
        }
    };
}
