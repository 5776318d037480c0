/*
 * A page of past lottery rounds with an offset and a more flag, parcelable after BaseBean's own
 * state. The round list is written last and rebuilt with InfoList.CREATOR, so each round's expand
 * flag returns to its default on the way back.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class PastLotteriesBean extends BaseBean{

    public String offset;
    public String num;
    public boolean more;
    public List<InfoList> list = null;

    public PastLotteriesBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.offset);
        dest.writeString(this.num);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        // A null list is written as a null marker and reads back as null, not as an empty list.
        dest.writeTypedList(this.list);
    }

    protected PastLotteriesBean(Parcel in) {
        super(in);
        this.offset = in.readString();
        this.num = in.readString();
        // Any nonzero byte reads back as true.
        this.more = in.readByte() != 0;
        this.list = in.createTypedArrayList(InfoList.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PastLotteriesBean> CREATOR = new Parcelable.Creator<PastLotteriesBean>() {
        @Override
        public PastLotteriesBean createFromParcel(Parcel source) {
            return new PastLotteriesBean(source);
        }

        @Override
        public PastLotteriesBean[] newArray(int size) {
            return new PastLotteriesBean[size];
        }
    };
}
