/*
 * Describes one knight group member and supports Parcel: club, level, score, role, the target
 * level score, an icon string, the user id and a nested user profile. Fields are written and read
 * in one fixed order after the BaseBean part. Adding a field means adding it at the same position
 * in both writeToParcel and the Parcel constructor.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class KnightGroupMember extends BaseBean {
    /**
     * Role codes for the role field; KnightGroupMyInfo.isManager treats any value other than
     * ROLE_COMMON_MEMBER as a manager.
     */
    public static final int ROLE_COMMON_MEMBER = 0;
    public static final int ROLE_DEPUTY_COLONEL = 2;

    public int clubId;
    public int memberLevel;
    public int memberScore;
    public int role;
    public int targetLevelScore;
    public String levelIcon;
    public int uid;

    public AuchorBean userInfo;

    public KnightGroupMember() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.clubId);
        dest.writeInt(this.memberLevel);
        dest.writeInt(this.memberScore);
        dest.writeInt(this.role);
        dest.writeInt(this.targetLevelScore);
        dest.writeString(this.levelIcon);
        dest.writeInt(this.uid);
        dest.writeParcelable(this.userInfo, flags);
    }

    protected KnightGroupMember(Parcel in) {
        super(in);
        this.clubId = in.readInt();
        this.memberLevel = in.readInt();
        this.memberScore = in.readInt();
        this.role = in.readInt();
        this.targetLevelScore = in.readInt();
        this.levelIcon = in.readString();
        this.uid = in.readInt();
        // A null userInfo written by writeParcelable comes back as null here.
        this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KnightGroupMember> CREATOR = new Parcelable.Creator<KnightGroupMember>() {
        @Override
        public KnightGroupMember createFromParcel(Parcel source) {
            return new KnightGroupMember(source);
        }

        @Override
        public KnightGroupMember[] newArray(int size) {
            return new KnightGroupMember[size];
        }
    };
}
