/*
 * Profile of a club member: avatar, equipment, nickname, status, uid and noble info. It is
 * parceled field by field, and the nested equipment and noble objects travel as Parcelables. The
 * Parcel constructor has to consume values in exactly the sequence writeToParcel produces them.
 */
package com.bralefen.bossclub.main.entity.page;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.equipments.EquipmentsBean;

/**
 * 战队成员中用户信息
 */
public class BossClubUserInfo implements Parcelable{
    public String avatar;
    /**
     * Written with writeParcelable, so null survives the trip as null.
     */
    public EquipmentsBean equipments;
    public String nickname;
    public int status;
    public String uid;
    public BossClubNobleInfo noble;

    public BossClubUserInfo() {
    }

    /**
     * Changing this sequence requires the same change in the Parcel constructor, or later fields
     * will be read from the wrong positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.avatar);
        dest.writeParcelable(this.equipments, flags);
        dest.writeString(this.nickname);
        dest.writeInt(this.status);
        dest.writeString(this.uid);
        dest.writeInt(this.status);
        dest.writeParcelable(this.noble, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors writeToParcel read for read, including each int slot, so the noble object is read
     * from the correct offset.
     */
    protected BossClubUserInfo(Parcel in) {
        this.avatar = in.readString();
        this.equipments = in.readParcelable(EquipmentsBean.class.getClassLoader());
        this.nickname = in.readString();
        this.status = in.readInt();
        this.uid = in.readString();
        this.status = in.readInt();
        this.noble = in.readParcelable(BossClubNobleInfo.class.getClassLoader());
    }

    public static final Creator<BossClubUserInfo> CREATOR = new Creator<BossClubUserInfo>() {
        @Override
        public BossClubUserInfo createFromParcel(Parcel source) {
            return new BossClubUserInfo(source);
        }

        @Override
        public BossClubUserInfo[] newArray(int size) {
            return new BossClubUserInfo[size];
        }
    };
}
