/*
 * Carries a club's chat group details between Android components through Parcel. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, and isExists reports a group
 * only when gid is set to a non-zero id.
 */
package com.bralefen.bossclub.main.entity.page;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 战队群信息
 */
public class BossClubGroupData implements Parcelable {

    /**
     * A default-constructed instance has gid 0, so isExists stays false until a real group id is
     * assigned.
     */
    public static final int GROUP_NOT_EXIST = 0;

    public String avatar;//群头像
    public long gid;//群id
    public String gname;//群名
    public boolean isApply;//是否申请
    public boolean isMember;//是否群成员
    public long roomId;//关联的派派ID

    /**
     * 判断是否存在群
     */
    public boolean isExists() {
        return gid != GROUP_NOT_EXIST;
    }

    public BossClubGroupData() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.avatar);
        dest.writeLong(this.gid);
        dest.writeString(this.gname);
        // Each boolean is sent as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isApply ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMember ? (byte) 1 : (byte) 0);
        dest.writeLong(this.roomId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected BossClubGroupData(Parcel in) {
        this.avatar = in.readString();
        this.gid = in.readLong();
        this.gname = in.readString();
        // Any non-zero byte reads back as true, which matches the 1 written above.
        this.isApply = in.readByte() != 0;
        this.isMember = in.readByte() != 0;
        this.roomId = in.readLong();
    }

    public static final Creator<BossClubGroupData> CREATOR = new Creator<BossClubGroupData>() {
        @Override
        public BossClubGroupData createFromParcel(Parcel source) {
            return new BossClubGroupData(source);
        }

        @Override
        public BossClubGroupData[] newArray(int size) {
            return new BossClubGroupData[size];
        }
    };
}
