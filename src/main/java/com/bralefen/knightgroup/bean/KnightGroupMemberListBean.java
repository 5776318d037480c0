/*
 * Carries a knight group roster in three parts: boss entries, deputy boss entries with a count and
 * a total, and a nested MemberList of ordinary members. The outer bean and MemberList each parcel
 * their own fields after the BaseBean part. The outer writeToParcel embeds MemberList through
 * writeParcelable, so reading it back goes through MemberList.CREATOR. In both classes the read
 * order must match the write order field for field.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class KnightGroupMemberListBean extends BaseBean {
    public int deputyBossCount;
    public int deputyBossTotal;
    /**
     * Both lists start empty so callers can iterate a freshly constructed bean; unparcelling
     * replaces them with the lists that createTypedArrayList builds.
     */
    public List<KnightGroupMember> bossList = new ArrayList<>();
    public List<KnightGroupMember> deputyBossList = new ArrayList<>();

    public MemberList memberList;

    public KnightGroupMemberListBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.deputyBossCount);
        dest.writeInt(this.deputyBossTotal);
        dest.writeTypedList(bossList);
        dest.writeTypedList(deputyBossList);
        dest.writeParcelable(this.memberList, flags);
    }

    protected KnightGroupMemberListBean(Parcel in) {
        super(in);
        this.deputyBossCount = in.readInt();
        this.deputyBossTotal = in.readInt();
        this.bossList = in.createTypedArrayList(KnightGroupMember.CREATOR);
        this.deputyBossList = in.createTypedArrayList(KnightGroupMember.CREATOR);
        // MemberList's class loader is used to find its CREATOR; a null memberList written earlier
        // reads back as null.
        this.memberList = in.readParcelable(MemberList.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KnightGroupMemberListBean> CREATOR = new Parcelable.Creator<KnightGroupMemberListBean>() {
        @Override
        public KnightGroupMemberListBean createFromParcel(Parcel source) {
            return new KnightGroupMemberListBean(source);
        }

        @Override
        public KnightGroupMemberListBean[] newArray(int size) {
            return new KnightGroupMemberListBean[size];
        }
    };

    /**
     * Nested block of ordinary members with offset, limit, total and more alongside the list. It
     * is a Parcelable of its own so the outer bean can store it with a single writeParcelable
     * call.
     */
    public static class MemberList extends BaseBean {
        public int offset;
        public boolean more;
        public int limit;
        public int total;
        public List<KnightGroupMember> list = new ArrayList<>();
        public int memberCount;
        public int memberTotal;

        public MemberList() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.offset);
            dest.writeByte(this.more ? (byte) 1 : (byte) 0);
            dest.writeInt(this.limit);
            dest.writeInt(this.total);
            // The list sits between the ints here, so the reader must call createTypedArrayList at
            // the same point, before memberCount and memberTotal.
            dest.writeTypedList(this.list);
            dest.writeInt(this.memberCount);
            dest.writeInt(this.memberTotal);
        }

        protected MemberList(Parcel in) {
            super(in);
            this.offset = in.readInt();
            this.more = in.readByte() != 0;
            this.limit = in.readInt();
            this.total = in.readInt();
            this.list = in.createTypedArrayList(KnightGroupMember.CREATOR);
            this.memberCount = in.readInt();
            this.memberTotal = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<MemberList> CREATOR = new Parcelable.Creator<MemberList>() {
            @Override
            public MemberList createFromParcel(Parcel source) {
                return new MemberList(source);
            }

            @Override
            public MemberList[] newArray(int size) {
                return new MemberList[size];
            }
        };
    }
}
