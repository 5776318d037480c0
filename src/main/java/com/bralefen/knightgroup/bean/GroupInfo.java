/*
 * Holds a group's join condition, club info, member list, the viewer's own info and three status
 * codes. It is mapped from JSON, with the clubInfo, list and my keys stored under differently
 * named fields. It extends BaseBean and places its own fields after the parent's in the Parcel, so
 * both writeToParcel and the Parcel constructor handle the parent first.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GroupInfo extends BaseBean {

    public String condition; // 加入骑士团的条件

    @SerializedName("clubInfo")
    public KnightGroupClubInfoBean groupBaseInfo;

    @SerializedName("list")
    public List<KnightGroupMember> members;

    @SerializedName("my")
    public KnightGroupMyInfo myInfo; // 我的骑士团信息


    public int status; // 骑士团状态
    public int befallStatus;
    public int applyStatus;

    public GroupInfo() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first; the Parcel constructor calls super(in) before
        // reading its own, which keeps the two aligned.
        super.writeToParcel(dest, flags);
        dest.writeString(this.condition);
        dest.writeParcelable(this.groupBaseInfo, flags);
        dest.writeTypedList(this.members);
        dest.writeParcelable(this.myInfo, flags);
        dest.writeInt(this.status);
        dest.writeInt(this.befallStatus);
        dest.writeInt(this.applyStatus);
    }

    protected GroupInfo(Parcel in) {
        super(in);
        this.condition = in.readString();
        this.groupBaseInfo = in.readParcelable(KnightGroupClubInfoBean.class.getClassLoader());
        // Members are read as a typed list through KnightGroupMember.CREATOR, matching
        // writeTypedList.
        this.members = in.createTypedArrayList(KnightGroupMember.CREATOR);
        this.myInfo = in.readParcelable(KnightGroupMyInfo.class.getClassLoader());
        // The three ints are read in the order they were written: status, befallStatus,
        // applyStatus.
        this.status = in.readInt();
        this.befallStatus = in.readInt();
        this.applyStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            return new GroupInfo(in);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
