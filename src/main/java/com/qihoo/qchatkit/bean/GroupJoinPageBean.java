/*
 * Parcelable group-join page data layered on BaseBean state. writeToParcel writes the parent state
 * first, then each field in a fixed order. The Parcel constructor reads them back in exactly that
 * order, so adding or reordering a field must be mirrored in both places or later fields will be
 * misread. Lists are written with writeStringList and rebuilt with createStringArrayList, which
 * also carries a null list back as null.
 */
package com.qihoo.qchatkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class GroupJoinPageBean extends BaseBean {
    /**
     * Named values for join_check. Nothing in this class restricts the field to them.
     */
    public static final int JOIN_CHECK_NEED_MANAGER = 1;
    public static final int JOIN_CHECK_NONEED_MANAGER = 2;

    public long gid;
    public String gname;
    public String owner;
    public String notice;
    public String avatar;
    public long modtime;
    public long version;
    public int total;
    public int join_check;
    public int mem_limit;
    public boolean in;

    public ArrayList<String> members;
    public ArrayList<String> history_message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.gid);
        dest.writeString(this.gname);
        dest.writeString(this.owner);
        dest.writeString(this.notice);
        dest.writeString(this.avatar);
        dest.writeLong(this.modtime);
        dest.writeLong(this.version);
        dest.writeInt(this.total);
        dest.writeInt(this.join_check);
        dest.writeInt(this.mem_limit);
        // The boolean travels as one byte. The constructor treats any non-zero byte as true.
        dest.writeByte(this.in ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.members);
        dest.writeStringList(this.history_message);
    }

    public GroupJoinPageBean() {
    }

    protected GroupJoinPageBean(Parcel in) {
        super(in);
        this.gid = in.readLong();
        this.gname = in.readString();
        this.owner = in.readString();
        this.notice = in.readString();
        this.avatar = in.readString();
        this.modtime = in.readLong();
        this.version = in.readLong();
        this.total = in.readInt();
        this.join_check = in.readInt();
        this.mem_limit = in.readInt();
        this.in = in.readByte() != 0;
        this.members = in.createStringArrayList();
        this.history_message = in.createStringArrayList();
    }

    /**
     * Required by Parcelable to rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<GroupJoinPageBean> CREATOR = new Parcelable.Creator<GroupJoinPageBean>() {
        @Override
        public GroupJoinPageBean createFromParcel(Parcel source) {
            return new GroupJoinPageBean(source);
        }

        @Override
        public GroupJoinPageBean[] newArray(int size) {
            return new GroupJoinPageBean[size];
        }
    };
}
