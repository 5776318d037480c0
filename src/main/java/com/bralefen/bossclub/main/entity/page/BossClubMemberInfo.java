/*
 * Club member record that joins fan-level data, the user profile and an activity status, and sends
 * all three through Parcel. The two nested objects are Parcelables themselves, so writing a member
 * also writes them.
 */
package com.bralefen.bossclub.main.entity.page;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 战队成员信息
 */
public class BossClubMemberInfo implements Parcelable{
    /**
     * isActive is true only for status 1, so 2 or any unknown code counts as inactive.
     */
    public static final int ACTIVE = 1;
    public static final int IN_ACTIVE = 2;
    public BossClubMemberLevelData memberLevelData;
    public BossClubUserInfo userInfo;
    public int status; //1：活跃、2：未活跃
    public long unSendGiftDay;

    public boolean isActive(){
        return status == ACTIVE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name before the data, and a null object is written as a
        // null marker.
        dest.writeParcelable(this.memberLevelData, flags);
        dest.writeParcelable(this.userInfo, flags);
        dest.writeInt(this.status);
        dest.writeLong(this.unSendGiftDay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected BossClubMemberInfo(Parcel in) {
        // Each nested class provides its own class loader so readParcelable can find its CREATOR,
        // and a null marker reads back as null.
        this.memberLevelData = in.readParcelable(BossClubMemberLevelData.class.getClassLoader());
        this.userInfo = in.readParcelable(BossClubUserInfo.class.getClassLoader());
        this.status = in.readInt();
        this.unSendGiftDay = in.readLong();
    }

    public static final Creator<BossClubMemberInfo> CREATOR = new Creator<BossClubMemberInfo>() {
        @Override
        public BossClubMemberInfo createFromParcel(Parcel source) {
            return new BossClubMemberInfo(source);
        }

        @Override
        public BossClubMemberInfo[] newArray(int size) {
            return new BossClubMemberInfo[size];
        }
    };
}
