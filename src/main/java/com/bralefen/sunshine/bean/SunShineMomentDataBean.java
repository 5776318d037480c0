/*
 * Holds one page of moment ranking data: a list of rank entries, the current user's feed position,
 * an offset and a more flag. It extends BaseBean and parcels its own fields after the
 * superclass's. So the Parcel constructor calls super(in) first, then reads rank, feeds, offset
 * and more in exactly the order writeToParcel writes them.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/**
 * 阳光一刻数据
 */
public class SunShineMomentDataBean extends BaseBean {

    public ArrayList<SunShineMomentItemRankBean> rank; //排名数据
    public SunShineMomentFeedsBean feeds;
    public int offset;  //起始偏移量
    public boolean more;

    public SunShineMomentDataBean() {

    }


    protected SunShineMomentDataBean(Parcel in) {
        super(in);
        // The list is rebuilt with SunShineMomentItemRankBean.CREATOR. A null list written by
        // writeTypedList comes back as null, not as an empty list.
        rank = in.createTypedArrayList(SunShineMomentItemRankBean.CREATOR);
        feeds = in.readParcelable(SunShineMomentFeedsBean.class.getClassLoader());
        offset = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        more = in.readByte() != 0;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(rank);
        dest.writeParcelable(feeds, flags);
        dest.writeInt(offset);
        dest.writeByte((byte) (more ? 1 : 0));
    }

    public static final Creator<SunShineMomentDataBean> CREATOR = new Creator<SunShineMomentDataBean>() {
        @Override
        public SunShineMomentDataBean createFromParcel(Parcel in) {
            return new SunShineMomentDataBean(in);
        }

        @Override
        public SunShineMomentDataBean[] newArray(int size) {
            return new SunShineMomentDataBean[size];
        }
    };
}
