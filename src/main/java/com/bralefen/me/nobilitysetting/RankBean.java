/*
 * Holds one page of ranking data: the entries, whether more exist, the paging offset and the
 * current user's own entry. It can be passed through a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order (rank, my, offset, more), or the read-back gets
 * scrambled.
 */
package com.bralefen.me.nobilitysetting;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RankBean implements Parcelable {
    public ArrayList<RankInfoBean> rank;
    public boolean more;
    public int offset;
    public RankMeBean my;

    public RankBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.rank);
        dest.writeParcelable(this.my, flags);
        dest.writeInt(this.offset);
        // The boolean is written as a byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected RankBean(Parcel in) {
        this.rank = in.createTypedArrayList(RankInfoBean.CREATOR);
        this.my = in.readParcelable(RankMeBean.class.getClassLoader());
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
    }

    public static final Creator<RankBean> CREATOR = new Creator<RankBean>() {
        @Override
        public RankBean createFromParcel(Parcel source) {
            return new RankBean(source);
        }

        @Override
        public RankBean[] newArray(int size) {
            return new RankBean[size];
        }
    };
}
