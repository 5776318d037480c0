/*
 * Club level with a score range, parceled as one int followed by two longs.
 */
package com.bralefen.bossclub.main.entity.page;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 战队等级信息
 */
public class BossClubLevelData implements Parcelable {
    public int level;
    public long scoreLeft;
    public long scoreRight;


    /**
     * This is the only constructor. It reads level, scoreLeft and scoreRight in the exact order
     * writeToParcel writes them, because a Parcel has no field names and one misplaced read shifts
     * every later value.
     */
    protected BossClubLevelData(Parcel in) {
        this.level = in.readInt();
        this.scoreLeft = in.readLong();
        this.scoreRight = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeLong(this.scoreLeft);
        dest.writeLong(this.scoreRight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BossClubLevelData> CREATOR = new Creator<BossClubLevelData>() {
        @Override
        public BossClubLevelData createFromParcel(Parcel source) {
            return new BossClubLevelData(source);
        }

        @Override
        public BossClubLevelData[] newArray(int size) {
            return new BossClubLevelData[size];
        }
    };
}
