/*
 * Parcelable extension of BaseBean carrying two flags, counters, a room id, a position, a start
 * time, a text and a list of ProomBean entries. The BaseBean part is written and read first, then
 * the nine own fields in one fixed order shared by writeToParcel and the parcel constructor.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class HjTaiPrivilegeBean extends BaseBean {
    public boolean can_apply;
    public int chance;
    public String my_proomid;
    public boolean autowait;
    public int autowait_num;
    /**
     * Starts at -1 rather than 0, so an object from the no-arg constructor holds -1 until it is
     * set, and a parcel round trip keeps whatever value it holds.
     */
    public int position = -1;
    public long starttime;
    public String text;
    public List<ProomBean> proom_list;

    public HjTaiPrivilegeBean() {
    }

    protected HjTaiPrivilegeBean(Parcel in) {
        super(in);
        // Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte reads
        // as true.
        can_apply = in.readByte() != 0;
        chance = in.readInt();
        my_proomid = in.readString();
        autowait = in.readByte() != 0;
        autowait_num = in.readInt();
        position = in.readInt();
        starttime = in.readLong();
        text = in.readString();
        // Read with ProomBean.CREATOR to match writeTypedList; it stays last because it is written
        // last.
        proom_list = in.createTypedArrayList(ProomBean.CREATOR);
    }

    public static final Parcelable.Creator<HjTaiPrivilegeBean> CREATOR = new Parcelable.Creator<HjTaiPrivilegeBean>() {
        @Override
        public HjTaiPrivilegeBean createFromParcel(Parcel in) {
            return new HjTaiPrivilegeBean(in);
        }

        @Override
        public HjTaiPrivilegeBean[] newArray(int size) {
            return new HjTaiPrivilegeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (can_apply ? 1 : 0));
        dest.writeInt(chance);
        dest.writeString(my_proomid);
        dest.writeByte((byte) (autowait ? 1 : 0));
        dest.writeInt(autowait_num);
        dest.writeInt(position);
        dest.writeLong(starttime);
        dest.writeString(text);
        dest.writeTypedList(proom_list);
    }
}
