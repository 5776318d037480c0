/*
 * Holds three song strings and carries them through a Parcel in the order song, songDesc, songHot.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class SongInfo extends BaseBean {

    public String song;
    public String songDesc;
    public String songHot;

    public SongInfo() {
    }

    /**
     * Only the three strings are written, and the Parcel constructor reads only those three
     * without passing the Parcel to BaseBean, so both sides stay aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.song);
        dest.writeString(this.songDesc);
        dest.writeString(this.songHot);
    }

    protected SongInfo(Parcel in) {
        this.song = in.readString();
        this.songDesc = in.readString();
        this.songHot = in.readString();
    }

    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel source) {
            return new SongInfo(source);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };
}
