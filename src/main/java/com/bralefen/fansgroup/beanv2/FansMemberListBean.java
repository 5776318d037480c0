/*
 * Holds one page of fans group members together with the current user's entry, the club, the
 * colonel entry and paging counters. All of them are written after BaseBean's fields.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/**
 * Does not declare Parcelable itself. It calls BaseBean's writeToParcel and Parcel constructor
 * through super and overrides them.
 */
public class FansMemberListBean extends BaseBean {
    public ArrayList<MemberInfo> list;
    public MemberInfo my;
    public ClubInfo club;
    public MemberInfo colonel;
    public int offset;
    public int total;
    public boolean more;

    public FansMemberListBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order is list, offset, total, more, club, my, colonel. The Parcel constructor
        // reads in exactly this order, which is not the field declaration order.
        dest.writeTypedList(this.list);
        dest.writeInt(this.offset);
        dest.writeInt(this.total);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.club, flags);
        dest.writeParcelable(this.my, flags);
        dest.writeParcelable(this.colonel, flags);
    }

    protected FansMemberListBean(Parcel in) {
        super(in);
        // Elements are rebuilt with MemberInfo.CREATOR, so each list entry comes back as a
        // MemberInfo.
        this.list = in.createTypedArrayList(MemberInfo.CREATOR);
        this.offset = in.readInt();
        this.total = in.readInt();
        this.more = in.readByte() != 0;
        this.club = in.readParcelable(ClubInfo.class.getClassLoader());
        // my and colonel are restored through the class name that writeParcelable stored, so an
        // entry written as a subclass comes back as that subclass.
        this.my = in.readParcelable(MemberInfo.class.getClassLoader());
        this.colonel = in.readParcelable(MemberInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FansMemberListBean> CREATOR = new Parcelable.Creator<FansMemberListBean>() {
        @Override
        public FansMemberListBean createFromParcel(Parcel source) {
            return new FansMemberListBean(source);
        }

        @Override
        public FansMemberListBean[] newArray(int size) {
            return new FansMemberListBean[size];
        }
    };
}
