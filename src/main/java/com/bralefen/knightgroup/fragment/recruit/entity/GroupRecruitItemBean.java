/*
 * Holds the fields of one recruit list entry and copies them through a Parcel. writeToParcel and
 * the Parcel constructor walk the same 25 fields in the same order, each int with writeInt/readInt
 * and each string with writeString/readString, so the two methods must change together.
 */
package com.bralefen.knightgroup.fragment.recruit.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupRecruitItemBean implements Parcelable {
    public static final Parcelable.Creator<GroupRecruitItemBean> CREATOR = new Parcelable.Creator<GroupRecruitItemBean>() {
        @Override
        public GroupRecruitItemBean createFromParcel(Parcel parcel) {
            return new GroupRecruitItemBean(parcel);
        }

        @Override
        public GroupRecruitItemBean[] newArray(int i) {
            return new GroupRecruitItemBean[i];
        }
    };
    public int applyButtonType;
    public String applyRequirement;
    public int applyStatus;
    public String border;
    /**
     * An int here, while GroupRecruitApplyAllEntity keeps clubId as a long, so copying this value
     * there widens it without loss, but the reverse needs a narrowing cast.
     */
    public int clubId;
    public int clubLevel;
    public int clubMembers;
    public int clubMembersTotal;
    public String clubName;
    /**
     * Scores, target levels and the score difference are strings, so any arithmetic on them must
     * parse them first, and they may be null.
     */
    public String clubScore;
    public String clubScoreV2;
    public String declaration;
    public String groupChatId;
    public String icon;
    public String levelIcon;
    public String levelIconColor;
    public String levelIconPrivilege;
    public String status;
    public String tagLevelIcon;
    public String tagLevelIconSmall;
    public String targetLevel;
    public String targetLevelScore;
    public String targetScoreDiff;
    public int uid;
    public String userInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every int at 0 and every string null until the fields are assigned.
     */
    public GroupRecruitItemBean() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order follows the field declarations; a field added in the middle needs its
        // write and its read at the same position, or every later value lands in the wrong field.
        parcel.writeInt(this.applyButtonType);
        parcel.writeString(this.applyRequirement);
        parcel.writeInt(this.applyStatus);
        parcel.writeString(this.border);
        parcel.writeInt(this.clubId);
        parcel.writeInt(this.clubLevel);
        parcel.writeInt(this.clubMembers);
        parcel.writeInt(this.clubMembersTotal);
        parcel.writeString(this.clubName);
        parcel.writeString(this.clubScore);
        parcel.writeString(this.clubScoreV2);
        parcel.writeString(this.declaration);
        parcel.writeString(this.groupChatId);
        parcel.writeString(this.icon);
        parcel.writeString(this.levelIcon);
        parcel.writeString(this.levelIconColor);
        parcel.writeString(this.levelIconPrivilege);
        parcel.writeString(this.status);
        parcel.writeString(this.tagLevelIcon);
        parcel.writeString(this.tagLevelIconSmall);
        parcel.writeString(this.targetLevel);
        parcel.writeString(this.targetLevelScore);
        parcel.writeString(this.targetScoreDiff);
        parcel.writeInt(this.uid);
        parcel.writeString(this.userInfo);
    }

    /**
     * Reading a string where an int was written, or the reverse, yields wrong values for this
     * field and each one after it.
     */
    protected GroupRecruitItemBean(Parcel parcel) {
        this.applyButtonType = parcel.readInt();
        this.applyRequirement = parcel.readString();
        this.applyStatus = parcel.readInt();
        this.border = parcel.readString();
        this.clubId = parcel.readInt();
        this.clubLevel = parcel.readInt();
        this.clubMembers = parcel.readInt();
        this.clubMembersTotal = parcel.readInt();
        this.clubName = parcel.readString();
        this.clubScore = parcel.readString();
        this.clubScoreV2 = parcel.readString();
        this.declaration = parcel.readString();
        this.groupChatId = parcel.readString();
        this.icon = parcel.readString();
        this.levelIcon = parcel.readString();
        this.levelIconColor = parcel.readString();
        this.levelIconPrivilege = parcel.readString();
        this.status = parcel.readString();
        this.tagLevelIcon = parcel.readString();
        this.tagLevelIconSmall = parcel.readString();
        this.targetLevel = parcel.readString();
        this.targetLevelScore = parcel.readString();
        this.targetScoreDiff = parcel.readString();
        this.uid = parcel.readInt();
        this.userInfo = parcel.readString();
    }
}
