/*
 * Holds one user's flags within a room and carries them across parcels, with admin rank split
 * between isAdmin and AdminType. The controller checks combine these two fields, so AdminType has
 * no effect unless isAdmin is true.
 */
package com.bralefen.dialog.user;

import android.os.Parcel;
import android.os.Parcelable;

public class MiniUserStatusBean implements Parcelable {
    public boolean isAudience;
    public boolean isKick;
    public boolean isSilence;

    public String userid;
    public boolean isAdmin;
    //公会直播间管理员：AdminType=1
    //普通房管：AdminType=0
    //AdminType参数表明用户拥有的权限
    public int AdminType;
    public String AdminAddTime;
    public boolean isVip;

    public MiniUserStatusBean() {
    }

    /**
     * True only for an admin with type 0. For example, isAdmin true with AdminType 1 is false here
     * but true in isHonorAreaController, and any other type, such as 2, satisfies neither.
     */
    public boolean isCommonAreaController() {
        return isAdmin && AdminType == 0;
    }

    public boolean isFansVip() {
        return isVip;
    }

    public boolean isHonorAreaController() {
        return isAdmin && AdminType == 1;
    }

    @Override
    public String toString() {
        return "MiniUserStatusBean{" +
                "isAudience=" + isAudience +
                ", isKick=" + isKick +
                ", isSilence=" + isSilence +
                ", userid='" + userid + '\'' +
                ", isAdmin=" + isAdmin +
                ", AdminType=" + AdminType +
                ", AdminAddTime='" + AdminAddTime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean goes out as one byte, 1 or 0, and the Parcel constructor turns any non-zero
     * byte back into true. All eight fields must be read in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isAudience ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isKick ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSilence ? (byte) 1 : (byte) 0);
        dest.writeString(this.userid);
        dest.writeByte(this.isAdmin ? (byte) 1 : (byte) 0);
        dest.writeInt(this.AdminType);
        dest.writeString(this.AdminAddTime);
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
    }

    protected MiniUserStatusBean(Parcel in) {
        this.isAudience = in.readByte() != 0;
        this.isKick = in.readByte() != 0;
        this.isSilence = in.readByte() != 0;
        this.userid = in.readString();
        this.isAdmin = in.readByte() != 0;
        // AdminType keeps whatever int was sent; the checks above only recognise 0 and 1.
        this.AdminType = in.readInt();
        this.AdminAddTime = in.readString();
        this.isVip = in.readByte() != 0;
    }

    public static final Creator<MiniUserStatusBean> CREATOR = new Creator<MiniUserStatusBean>() {
        public MiniUserStatusBean createFromParcel(Parcel source) {
            return new MiniUserStatusBean(source);
        }

        public MiniUserStatusBean[] newArray(int size) {
            return new MiniUserStatusBean[size];
        }
    };
}
