/*
 * Club page model mapped from server JSON by BossClubPageServiceKt. It bundles the club level, the
 * viewer's membership and author flags, the room and group info, and the viewer's own member
 * record. It extends BaseBean and parcels the inherited fields first, then its own fields in a
 * fixed order, with three nested Parcelables.
 */
package com.bralefen.bossclub.main.entity.page;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * 战队信息
 */
public class BossClubPageEntity extends BaseBean {
    public BossClubLevelData clubLevelData;
    public boolean isMember;
    public boolean isAuthor;
    public long memberNum;
    /**
     * Rank is kept as text, not a number.
     */
    public String rankNum;
    public String roomIcon;
    public long roomId;
    public String roomName;
    public String clubName;
    public BossClubGroupData groupData;
    public BossClubMemberInfo memberInfo;

    /**
     * Returns false when memberInfo is null; otherwise true only when memberInfo's status is 1.
     */
    public boolean isActive() {
        return memberInfo != null && memberInfo.isActive();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base-class fields go first to match super(in) in the Parcel constructor; writing
        // them anywhere else would misalign every read.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.clubLevelData, flags);
        dest.writeByte(this.isMember ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAuthor ? (byte) 1 : (byte) 0);
        dest.writeLong(this.memberNum);
        dest.writeString(this.rankNum);
        dest.writeString(this.roomIcon);
        dest.writeLong(this.roomId);
        dest.writeString(this.roomName);
        dest.writeString(this.clubName);
        // Null group or member objects are written as null markers and read back as null.
        dest.writeParcelable(this.groupData, flags);
        dest.writeParcelable(this.memberInfo, flags);
    }

    /**
     * BossClubPageServiceKt uses this as its fallback, so every object field is null, every flag
     * false and every number 0.
     */
    public BossClubPageEntity() {
    }

    protected BossClubPageEntity(Parcel in) {
        super(in);
        this.clubLevelData = in.readParcelable(BossClubLevelData.class.getClassLoader());
        this.isMember = in.readByte() != 0;
        this.isAuthor = in.readByte() != 0;
        this.memberNum = in.readLong();
        this.rankNum = in.readString();
        this.roomIcon = in.readString();
        this.roomId = in.readLong();
        this.roomName = in.readString();
        this.clubName = in.readString();
        this.groupData = in.readParcelable(BossClubGroupData.class.getClassLoader());
        this.memberInfo = in.readParcelable(BossClubMemberInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<BossClubPageEntity> CREATOR = new Parcelable.Creator<BossClubPageEntity>() {
        @Override
        public BossClubPageEntity createFromParcel(Parcel source) {
            return new BossClubPageEntity(source);
        }

        @Override
        public BossClubPageEntity[] newArray(int size) {
            return new BossClubPageEntity[size];
        }
    };
}
