/*
 * Carries two on/off switches for a live session and copies them through a Parcel after the
 * BaseBean part, one byte per flag, in the same order on write and on read.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class LiveFuncSwitchInfo extends BaseBean implements Parcelable{

    public boolean record_video;      // 告知服务器直播结束后是否删除回放
    public boolean enter_message;     // 是否发送等级提醒

    public LiveFuncSwitchInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // record_video is written before enter_message and the constructor reads them in that
        // order; each byte is 1 for true and 0 for false.
        dest.writeByte(record_video ? (byte) 1 : (byte) 0);
        dest.writeByte(enter_message ? (byte) 1 : (byte) 0);
    }

    protected LiveFuncSwitchInfo(Parcel in) {
        // super(in) must run first because writeToParcel put the BaseBean data ahead of both
        // flags.
        super(in);
        this.record_video = in.readByte() != 0;
        this.enter_message = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LiveFuncSwitchInfo> CREATOR = new Parcelable.Creator<LiveFuncSwitchInfo>() {
        @Override
        public LiveFuncSwitchInfo createFromParcel(Parcel source) {
            return new LiveFuncSwitchInfo(source);
        }

        @Override
        public LiveFuncSwitchInfo[] newArray(int size) {
            return new LiveFuncSwitchInfo[size];
        }
    };
}
