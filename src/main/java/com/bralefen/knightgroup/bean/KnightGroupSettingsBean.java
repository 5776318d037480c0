/*
 * Holds a knight group's join settings and the viewer's role in it, and exposes the club id as
 * text. Its fields are parcelled after the BaseBean part. writeToParcel and the Parcel constructor
 * go through the same fields in the same order, alphabetical by name, so a new field must be
 * inserted at one matching position in both.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class KnightGroupSettingsBean extends BaseBean {
    /** 爱过的主播 总爱过的主播数< 5,爱有表白团 ; 总爱过的主播数≥5,爱有后援团 */
    public List<AuchorBean> lovedAuthorList;
    /** 加入等级限制 */
    public int userLevelLimit;
    /** 是否可申请加团 */
    public int applyButtonType;
    /** 小于0表示不用审核,等于0表示自动审核,大于0表示人工审核 */
    public int autoAccept;
    /** 加入虾币限制 */
    public int consumeLimit;
    /** 已申请的 小于0表示400报错 */
    public int applyCount;
    /** 最大团员数量 */
    public int memberCount;
    /** 最大副团长数量上限 */
    public int deputyBossCount;
    /** 用户的角色 0代表不是团长 */
    public int role;
    /** 申请条件描述 */
    public String applyRequirement;

    /**
     * Nested club record that getClubId reads; it may be null.
     */
    public KnightGroupClubInfoBean knightClub;

    /**
     * Returns the nested club's clubId as a string, for example clubId 123 gives "123", and an
     * empty string when knightClub is null, so callers need no null check.
     */
    public String getClubId() {
        return knightClub != null ? (knightClub.clubId + "") : "";
    }


    public KnightGroupSettingsBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.applyButtonType);
        dest.writeInt(this.applyCount);
        dest.writeString(this.applyRequirement);
        dest.writeInt(this.autoAccept);
        dest.writeInt(this.consumeLimit);
        dest.writeInt(this.deputyBossCount);
        // knightClub sits in the middle of the ints; writeParcelable stores its class name first,
        // so reading it back needs a class loader that can find KnightGroupClubInfoBean.
        dest.writeParcelable(this.knightClub, flags);
        dest.writeInt(this.memberCount);
        dest.writeInt(this.role);
        dest.writeInt(this.userLevelLimit);
    }

    protected KnightGroupSettingsBean(Parcel in) {
        super(in);
        this.applyButtonType = in.readInt();
        this.applyCount = in.readInt();
        this.applyRequirement = in.readString();
        this.autoAccept = in.readInt();
        this.consumeLimit = in.readInt();
        this.deputyBossCount = in.readInt();
        this.knightClub = in.readParcelable(KnightGroupClubInfoBean.class.getClassLoader());
        this.memberCount = in.readInt();
        this.role = in.readInt();
        this.userLevelLimit = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KnightGroupSettingsBean> CREATOR = new Parcelable.Creator<KnightGroupSettingsBean>() {
        @Override
        public KnightGroupSettingsBean createFromParcel(Parcel source) {
            return new KnightGroupSettingsBean(source);
        }

        @Override
        public KnightGroupSettingsBean[] newArray(int size) {
            return new KnightGroupSettingsBean[size];
        }
    };
}
