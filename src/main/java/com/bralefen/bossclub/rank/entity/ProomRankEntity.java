/*
 * Carries one page of a room ranking list and the viewer's own entry, and copies them to and from
 * an Android Parcel. A Parcel is read by position, so writeToParcel and the Parcel constructor
 * must handle the five fields in the same order. Android rebuilds instances through CREATOR, which
 * calls that constructor.
 */
package com.bralefen.bossclub.rank.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bossclub.main.entity.page.BossClubUserInfo;

import java.util.List;

public class ProomRankEntity implements Parcelable {

    public List<ProomRankInfoItem> rankInfo;
    public BossClubUserInfo rankMine;
    public boolean more;
    public long offset;
    public long limit;




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.rankInfo);
        dest.writeParcelable(this.rankMine, flags);
        // A boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeLong(this.offset);
        dest.writeLong(this.limit);
    }

    public ProomRankEntity() {
    }

    protected ProomRankEntity(Parcel in) {
        // createTypedArrayList returns null when writeTypedList was given null, so a null rankInfo
        // stays null after the round trip.
        this.rankInfo = in.createTypedArrayList(ProomRankInfoItem.CREATOR);
        this.rankMine = in.readParcelable(BossClubUserInfo.class.getClassLoader());
        this.more = in.readByte() != 0;
        this.offset = in.readLong();
        this.limit = in.readLong();
    }

    public static final Creator<ProomRankEntity> CREATOR = new Creator<ProomRankEntity>() {
        @Override
        public ProomRankEntity createFromParcel(Parcel source) {
            return new ProomRankEntity(source);
        }

        @Override
        public ProomRankEntity[] newArray(int size) {
            return new ProomRankEntity[size];
        }
    };
}
