/*
 * Holds one page of List entries together with an offset string and a more flag, parcelled after
 * the BaseBean fields.
 */
package com.bralefen.main.pengpeng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/**
 * 碰碰列表
 */
public class PengpengList extends BaseBean {
    public java.util.List<List> list = null;
    public String offset;
    public boolean more;

    public PengpengList() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList stores each element with a type tag, so List entries go through their own
        // writeToParcel as Parcelables.
        dest.writeList(this.list);
        dest.writeString(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected PengpengList(Parcel in) {
        super(in);
        // readList fills a list that already exists, so a fresh ArrayList is created first. The
        // List class loader lets it find List.CREATOR for each element.
        this.list = new ArrayList<List>();
        in.readList(this.list, List.class.getClassLoader());
        this.offset = in.readString();
        this.more = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PengpengList> CREATOR = new Parcelable.Creator<PengpengList>() {
        @Override
        public PengpengList createFromParcel(Parcel source) {
            return new PengpengList(source);
        }

        @Override
        public PengpengList[] newArray(int size) {
            return new PengpengList[size];
        }
    };
}
