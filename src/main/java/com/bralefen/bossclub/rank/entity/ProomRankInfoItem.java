/*
 * One row of the room ranking: member and club level data, a position as both number and text, the
 * room, a score, the user and a value, copied through a Parcel in a fixed order. Nested objects go
 * through writeParcelable, which stores each object's class name; on read, that name is resolved
 * with the class loader passed in. The Parcel constructor must read the eight fields in exactly
 * the order writeToParcel writes them, or every later field picks up the wrong bytes.
 */
package com.bralefen.bossclub.rank.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bossclub.main.entity.page.BossClubLevelData;
import com.bralefen.bossclub.main.entity.page.BossClubMemberLevelData;
import com.bralefen.bossclub.rank.bossrank.entity.BossRankUserInfo;

public class ProomRankInfoItem implements Parcelable {

    public BossClubMemberLevelData memberLevelData;
    public BossClubLevelData clubLevelData;
    /**
     * pos and posStr are carried as separate fields; neither is computed from the other in this
     * class.
     */
    public int pos;
    public String posStr;
    public RoomInfoItem roomInfo;
    public long score;
    public BossRankUserInfo userInfo;
    public long value;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.memberLevelData, flags);
        dest.writeParcelable(this.clubLevelData, flags);
        dest.writeInt(this.pos);
        dest.writeString(this.posStr);
        dest.writeParcelable(this.roomInfo, flags);
        dest.writeLong(this.score);
        dest.writeParcelable(this.userInfo, flags);
        dest.writeLong(this.value);
    }

    public ProomRankInfoItem() {
    }

    protected ProomRankInfoItem(Parcel in) {
        // Any nested object may be null; writeParcelable records a null marker and readParcelable
        // returns null for it.
        this.memberLevelData = in.readParcelable(BossClubMemberLevelData.class.getClassLoader());
        this.clubLevelData = in.readParcelable(BossClubLevelData.class.getClassLoader());
        this.pos = in.readInt();
        this.posStr = in.readString();
        this.roomInfo = in.readParcelable(RoomInfoItem.class.getClassLoader());
        this.score = in.readLong();
        this.userInfo = in.readParcelable(BossRankUserInfo.class.getClassLoader());
        this.value = in.readLong();
    }

    public static final Creator<ProomRankInfoItem> CREATOR = new Creator<ProomRankInfoItem>() {
        @Override
        public ProomRankInfoItem createFromParcel(Parcel source) {
            return new ProomRankInfoItem(source);
        }

        @Override
        public ProomRankInfoItem[] newArray(int size) {
            return new ProomRankInfoItem[size];
        }
    };
}
