/*
 * Parcelable holder for a list of RankInfoBean entries, one RankMeBean, an int offset and a more
 * flag. The parcel constructor must read the fields in exactly the order writeToParcel writes
 * them.
 */
package com.ixvavan.kuaiya.me.nobilitysetting;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RankBean implements Parcelable {

    public ArrayList<RankInfoBean> rank;
    public RankMeBean my;
    public int offset;
    public boolean more;

    public RankBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(rank);
        dest.writeParcelable(this.my, flags);
        dest.writeInt(this.offset);
        // The boolean is stored as one byte, 1 for true and 0 for false; on reading, any non-zero
        // byte becomes true.
        dest.writeByte(more ? (byte) 1 : (byte) 0);
    }

    protected RankBean(Parcel in) {
        // createTypedArrayList mirrors writeTypedList, so a null list that was written reads back
        // as null.
        this.rank = in.createTypedArrayList(RankInfoBean.CREATOR);
        this.my = in.readParcelable(RankMeBean.class.getClassLoader());
        this.offset = in.readInt();
        more = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RankBean> CREATOR = new Parcelable.Creator<RankBean>() {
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
