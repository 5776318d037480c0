/*
 * Holds one page of a singer's songs together with the paging fields offset and more and a total
 * count, and parcels them after BaseBean's own fields. Writing and reading must keep the same
 * order: base fields, songs, offset, more, total.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/**
 * 某个歌手的歌曲列表bean
 */
public class SingerSongsBean extends BaseBean {
    /**
     * 歌手的歌曲列表
     */
    public ArrayList<JsonSongBean> songs;
    /**
     * 数据库中内容的最后一项编号
     */
    public String offset;
    /**
     * 数据库中是否还有更多的内容需要加载
     */
    public boolean more;
    /**
     * 歌手歌曲总数
     */
    public String total;


    public SingerSongsBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each JsonSongBean is written through its own writeToParcel; a null list reads back as
        // null.
        dest.writeTypedList(this.songs);
        dest.writeString(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeString(this.total);
    }

    protected SingerSongsBean(Parcel in) {
        super(in);
        // JsonSongBean.CREATOR rebuilds each element that writeTypedList wrote.
        this.songs = in.createTypedArrayList(JsonSongBean.CREATOR);
        this.offset = in.readString();
        // Any nonzero byte reads back as true.
        this.more = in.readByte() != 0;
        this.total = in.readString();
    }

    public static final Parcelable.Creator<SingerSongsBean> CREATOR = new Parcelable.Creator<SingerSongsBean>() {
        @Override
        public SingerSongsBean createFromParcel(Parcel source) {
            return new SingerSongsBean(source);
        }

        @Override
        public SingerSongsBean[] newArray(int size) {
            return new SingerSongsBean[size];
        }
    };
}
