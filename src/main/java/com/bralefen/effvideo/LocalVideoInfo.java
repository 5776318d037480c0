package com.bralefen.effvideo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A frame picked from a recorded video as a cover candidate: its time in the video (ms) and the
 * picture file it was captured to.
 */
public class LocalVideoInfo implements Parcelable {

    public String path;
    public long time;

    public LocalVideoInfo() {
    }

    protected LocalVideoInfo(Parcel in) {
        path = in.readString();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalVideoInfo> CREATOR = new Creator<LocalVideoInfo>() {
        @Override
        public LocalVideoInfo createFromParcel(Parcel in) {
            return new LocalVideoInfo(in);
        }

        @Override
        public LocalVideoInfo[] newArray(int size) {
            return new LocalVideoInfo[size];
        }
    };
}
