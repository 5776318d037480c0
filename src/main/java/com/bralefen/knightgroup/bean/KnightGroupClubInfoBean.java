/*
 * Holds a full club record: id, level and member counts, a score as both a long and a string,
 * target-level values, a group chat id, several icon strings, an apply-requirement text, a user
 * info bean and a border. It extends BaseBean and writes that state first, then 22 fields of mixed
 * int, long, string and parcelable types. A Parcel stores no field names or tags, so the
 * constructor must read each field with the same type at the same position. Otherwise every later
 * field is misread.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class KnightGroupClubInfoBean extends BaseBean {
    public int clubId;
    public int clubLevel;
    public int clubMembers;
    public int clubMembersTotal;
    public String clubName;
    /**
     * clubScore is a long, so it takes a writeLong and readLong pair. Reading it with readInt
     * would shift every field that follows.
     */
    public long clubScore;
    /**
     * This string form is parcelled separately from the long clubScore, and neither one is derived
     * from the other here.
     */
    public String clubScoreV2;
    public String declaration;
    public String icon;
    public int uid;
    public long targetLevelScore;
    public String targetScoreDiff;
    public int targetLevel;
    public int groupChatId;
    public String levelIcon;
    public String levelIconColor;
    public String levelIconPrivilege;
    public String tagLevelIcon;
    public String tagLevelIconSmall;
    public String applyRequirement;
    public AuchorBean userInfo;
    public String border;

    public KnightGroupClubInfoBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.clubId);
        dest.writeInt(this.clubLevel);
        dest.writeInt(this.clubMembers);
        dest.writeInt(this.clubMembersTotal);
        dest.writeString(this.clubName);
        // Paired with readLong in the constructor. targetLevelScore further down follows the same
        // long pairing.
        dest.writeLong(this.clubScore);
        dest.writeString(this.clubScoreV2);
        dest.writeString(this.declaration);
        dest.writeString(this.icon);
        dest.writeInt(this.uid);
        dest.writeLong(this.targetLevelScore);
        dest.writeString(this.targetScoreDiff);
        dest.writeInt(this.targetLevel);
        dest.writeInt(this.groupChatId);
        dest.writeString(this.levelIcon);
        dest.writeString(this.levelIconColor);
        dest.writeString(this.levelIconPrivilege);
        dest.writeString(this.tagLevelIcon);
        dest.writeString(this.tagLevelIconSmall);
        dest.writeString(this.applyRequirement);
        // writeParcelable stores the class name before the data, so a null userInfo is allowed and
        // is read back as null. Because border comes after it, AuchorBean's reader must consume
        // exactly what its writer produced.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeString(this.border);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected KnightGroupClubInfoBean(Parcel in) {
        super(in);
        this.clubId = in.readInt();
        this.clubLevel = in.readInt();
        this.clubMembers = in.readInt();
        this.clubMembersTotal = in.readInt();
        this.clubName = in.readString();
        this.clubScore = in.readLong();
        this.clubScoreV2 = in.readString();
        this.declaration = in.readString();
        this.icon = in.readString();
        this.uid = in.readInt();
        this.targetLevelScore = in.readLong();
        this.targetScoreDiff = in.readString();
        this.targetLevel = in.readInt();
        this.groupChatId = in.readInt();
        this.levelIcon = in.readString();
        this.levelIconColor = in.readString();
        this.levelIconPrivilege = in.readString();
        this.tagLevelIcon = in.readString();
        this.tagLevelIconSmall = in.readString();
        this.applyRequirement = in.readString();
        // Resolved through AuchorBean's class loader. A subclass that was written here is rebuilt
        // as that subclass.
        this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        // border is the last value read, matching its last position in writeToParcel.
        this.border = in.readString();
    }

    public static final Creator<KnightGroupClubInfoBean> CREATOR = new Creator<KnightGroupClubInfoBean>() {
        @Override
        public KnightGroupClubInfoBean createFromParcel(Parcel source) {
            return new KnightGroupClubInfoBean(source);
        }

        @Override
        public KnightGroupClubInfoBean[] newArray(int size) {
            return new KnightGroupClubInfoBean[size];
        }
    };
}
