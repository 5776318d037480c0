/*
 * Holds the viewer's own membership record in a knight group, answers whether that record has a
 * management role, and parcels its fields after the BaseBean part.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class KnightGroupMyInfo extends BaseBean {

    public int clubId;
    public int memberLevel;
    public int memberScore;
    public int role;
    public int targetLevelScore;
    public int uid;
    public AuchorBean userInfo;
    public String levelIcon;

    public KnightGroupMyInfo() {
    }

    /**
     * Any role other than ROLE_COMMON_MEMBER (0) counts: role 2, ROLE_DEPUTY_COLONEL, gives true,
     * role 0 gives false, and a value such as 1 also gives true.
     */
    public boolean isManager() {
        return role != KnightGroupMember.ROLE_COMMON_MEMBER;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.clubId);
        dest.writeInt(this.memberLevel);
        dest.writeInt(this.memberScore);
        dest.writeInt(this.role);
        dest.writeInt(this.targetLevelScore);
        dest.writeInt(this.uid);
        // Unlike KnightGroupMember, userInfo is written before levelIcon here; only this class's
        // Parcel constructor has to follow the same order, and it does.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeString(this.levelIcon);
    }

    protected KnightGroupMyInfo(Parcel in) {
        super(in);
        this.clubId = in.readInt();
        this.memberLevel = in.readInt();
        this.memberScore = in.readInt();
        this.role = in.readInt();
        this.targetLevelScore = in.readInt();
        this.uid = in.readInt();
        // AuchorBean's class loader resolves the nested profile; a null profile comes back as
        // null.
        this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        this.levelIcon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KnightGroupMyInfo> CREATOR = new Parcelable.Creator<KnightGroupMyInfo>() {
        @Override
        public KnightGroupMyInfo createFromParcel(Parcel source) {
            return new KnightGroupMyInfo(source);
        }

        @Override
        public KnightGroupMyInfo[] newArray(int size) {
            return new KnightGroupMyInfo[size];
        }
    };
}
