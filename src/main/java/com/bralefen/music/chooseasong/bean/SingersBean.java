/*
 * Holds the recommended and regular singer lists plus a version and paging fields. They are
 * parcelled after BaseBean's fields in a fixed order that the Parcel constructor repeats, so
 * adding a field means inserting it at the same position in both.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/**
 * 推荐歌手和歌手列表bean
 */
public class SingersBean extends BaseBean {
    /**
     * 歌手列表
     */
    public ArrayList<SingerBean> recommends;
    /**
     * 歌手列表
     */
    public ArrayList<SingerBean> singers;
    /**
     * 版本号
     */
    public String version;
    /**
     * 是否还有更多的内容需要加载
     */
    public boolean more;
    /**
     * Written and read last, right after more; keep it there in both methods.
     */
    public String offset;

    public SingersBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The recommended list goes first and then singers; the constructor reads them in that
        // order with SingerBean.CREATOR.
        dest.writeTypedList(this.recommends);
        dest.writeTypedList(this.singers);
        dest.writeString(this.version);
        // more is stored as one byte, and any nonzero value reads back as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeString(this.offset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected SingersBean(Parcel in) {
        super(in);
        this.recommends = in.createTypedArrayList(SingerBean.CREATOR);
        this.singers = in.createTypedArrayList(SingerBean.CREATOR);
        this.version = in.readString();
        this.more = in.readByte() != 0;
        this.offset = in.readString();
    }

    public static final Parcelable.Creator<SingersBean> CREATOR = new Parcelable.Creator<SingersBean>() {
        @Override
        public SingersBean createFromParcel(Parcel source) {
            return new SingersBean(source);
        }

        @Override
        public SingersBean[] newArray(int size) {
            return new SingersBean[size];
        }
    };
}
