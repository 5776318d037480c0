/*
 * Holds one page of a knight group contribution listing, along with the club's info and the
 * viewer's own record, and flattens it to and from an Android Parcel. A Parcel is read back by
 * position. So writeToParcel and the Parcel constructor must handle the same fields in the same
 * order after the BaseBean part. The CREATOR hands that constructor to the framework.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class KnightGroupContribtionBean extends BaseBean {

    public int offset;
    public boolean more;
    public int limit;
    public int total;
    public int max;
    public KnightGroupClubInfoBean clubInfo;
    public KnightGroupMyInfo my;

    /**
     * Starts empty so a bean built with the no-argument constructor can be iterated; unparcelling
     * replaces it with whatever createTypedArrayList builds.
     */
    public List<KnightGroupMember> list = new ArrayList<>();

    public KnightGroupContribtionBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.offset);
        // The boolean travels as one byte, 1 or 0, and the reader below turns any nonzero byte
        // into true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.limit);
        dest.writeInt(this.total);
        dest.writeInt(this.max);
        dest.writeParcelable(this.clubInfo, flags);
        dest.writeParcelable(this.my, flags);
        dest.writeTypedList(list);
    }

    protected KnightGroupContribtionBean(Parcel in) {
        super(in);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
        this.limit = in.readInt();
        this.total = in.readInt();
        this.max = in.readInt();
        this.clubInfo = in.readParcelable(KnightGroupClubInfoBean.class.getClassLoader());
        this.my = in.readParcelable(KnightGroupMyInfo.class.getClassLoader());
        this.list = in.createTypedArrayList(KnightGroupMember.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KnightGroupContribtionBean> CREATOR = new Parcelable.Creator<KnightGroupContribtionBean>() {
        @Override
        public KnightGroupContribtionBean createFromParcel(Parcel source) {
            return new KnightGroupContribtionBean(source);
        }

        @Override
        public KnightGroupContribtionBean[] newArray(int size) {
            return new KnightGroupContribtionBean[size];
        }
    };
}
