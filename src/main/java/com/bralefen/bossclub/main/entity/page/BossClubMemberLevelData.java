/*
 * Fan-group level of a club member: the level's icon, number and name, its score range and its
 * expiry. The fields cross process boundaries through Parcel in one fixed order.
 */
package com.bralefen.bossclub.main.entity.page;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 战队成员的粉团等级
 */
public class BossClubMemberLevelData implements Parcelable {

    public String icon;
    public int level;//等级
    public String name;//等级的名字， 例如 精粉
    public long scoreLeft;//现在积分
    public long scoreRight;//升级后积分
    public long expireDay;//该粉团等级的过期时间

    public BossClubMemberLevelData() {
    }

    /**
     * Points still needed for the next level. For example, scoreLeft 300 and scoreRight 500 give
     * 200. The result is not clamped, so a scoreLeft above scoreRight gives a negative number.
     */
    public long nextLevelScore() {
        return scoreRight - scoreLeft;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeInt(this.level);
        dest.writeString(this.name);
        dest.writeLong(this.scoreLeft);
        dest.writeLong(this.scoreRight);
        dest.writeLong(this.expireDay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the six values in the same order writeToParcel writes them: string, int, string, then
     * three longs.
     */
    protected BossClubMemberLevelData(Parcel in) {
        this.icon = in.readString();
        this.level = in.readInt();
        this.name = in.readString();
        this.scoreLeft = in.readLong();
        this.scoreRight = in.readLong();
        this.expireDay = in.readLong();
    }

    public static final Creator<BossClubMemberLevelData> CREATOR = new Creator<BossClubMemberLevelData>() {
        @Override
        public BossClubMemberLevelData createFromParcel(Parcel source) {
            return new BossClubMemberLevelData(source);
        }

        @Override
        public BossClubMemberLevelData[] newArray(int size) {
            return new BossClubMemberLevelData[size];
        }
    };
}
