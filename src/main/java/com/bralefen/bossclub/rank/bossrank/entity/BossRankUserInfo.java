/*
 * A plain holder that can travel in a Bundle or Intent as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same five fields in the same order, and CREATOR rebuilds the
 * object from that stream.
 */
package com.bralefen.bossclub.rank.bossrank.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bossclub.main.entity.page.BossClubMemberLevelData;
import com.bralefen.bossclub.main.entity.page.BossClubUserInfo;

/**
 * One user's row in a boss rank: the user, the user's boss club member level, the score (raw and as
 * shown) and the server's position.
 */
public class BossRankUserInfo implements Parcelable {
    public BossClubUserInfo userInfo;
    public BossClubMemberLevelData memberLevelData;
    public String score;
    public String scoreStr;
    public int pos;

    public BossRankUserInfo() {
    }

    /**
     * The read order must match writeToParcel exactly: userInfo, memberLevelData, score, scoreStr,
     * pos. Changing one side without the other makes every later field read the wrong data. Each
     * nested object is read with its own class's loader.
     */
    protected BossRankUserInfo(Parcel in) {
        this.userInfo = in.readParcelable(BossClubUserInfo.class.getClassLoader());
        this.memberLevelData = in.readParcelable(BossClubMemberLevelData.class.getClassLoader());
        this.score = in.readString();
        this.scoreStr = in.readString();
        this.pos = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also accepts null, and the constructor then reads it back as null.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeParcelable(this.memberLevelData, flags);
        dest.writeString(this.score);
        dest.writeString(this.scoreStr);
        dest.writeInt(this.pos);
    }

    @Override
    public int describeContents() {
        // Nothing here holds file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to build single objects and typed arrays from a Parcel.
     */
    public static final Creator<BossRankUserInfo> CREATOR = new Creator<BossRankUserInfo>() {
        @Override
        public BossRankUserInfo createFromParcel(Parcel source) {
            return new BossRankUserInfo(source);
        }

        @Override
        public BossRankUserInfo[] newArray(int size) {
            return new BossRankUserInfo[size];
        }
    };
}
