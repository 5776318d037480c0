/*
 * Holds one page of PengPengMatchBean entries with an offset string and a more flag. It parcels
 * the BaseBean fields first, then the list, the offset and the flag in that order.
 */
package com.bralefen.main.pengpeng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class PengPengMatchesBean extends BaseBean {
    public java.util.List<PengPengMatchBean> list;
    public String offset;
    public boolean more;

    public PengPengMatchesBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.list);
        dest.writeString(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected PengPengMatchesBean(Parcel in) {
        super(in);
        // Each element is rebuilt through PengPengMatchBean.CREATOR, so elements come back without
        // their unread flag or last message, which that class does not parcel.
        this.list = in.createTypedArrayList(PengPengMatchBean.CREATOR);
        this.offset = in.readString();
        this.more = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PengPengMatchesBean> CREATOR = new Parcelable.Creator<PengPengMatchesBean>() {
        @Override
        public PengPengMatchesBean createFromParcel(Parcel source) {
            return new PengPengMatchesBean(source);
        }

        @Override
        public PengPengMatchesBean[] newArray(int size) {
            return new PengPengMatchesBean[size];
        }
    };
}
