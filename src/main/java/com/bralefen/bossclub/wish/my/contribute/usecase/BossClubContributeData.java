/*
 * Parcelable result holding a ranked list of BossRankUserInfo entries, the caller's own entry, a
 * paging offset and limit, and a flag for further pages. writeToParcel and the protected Parcel
 * constructor must handle the five fields in the same order, and CREATOR uses that constructor to
 * rebuild instances.
 */
package com.bralefen.bossclub.wish.my.contribute.usecase;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bossclub.rank.bossrank.entity.BossRankUserInfo;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class BossClubContributeData extends BaseBean {
    public int limit;
    public List<BossRankUserInfo> rankInfo;
    public BossRankUserInfo rankMine;
    public Long offset;
    public boolean more;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.limit);
        dest.writeTypedList(this.rankInfo);
        dest.writeParcelable(this.rankMine, flags);
        // writeLong takes a primitive, so offset is unboxed and must be non-null here.
        dest.writeLong(this.offset);
        // The boolean travels as one byte, and any nonzero byte reads back as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected BossClubContributeData(Parcel in) {
        this.limit = in.readInt();
        this.rankInfo = in.createTypedArrayList(BossRankUserInfo.CREATOR);
        this.rankMine = in.readParcelable(BossRankUserInfo.class.getClassLoader());
        this.offset = in.readLong();
        this.more = in.readByte() != 0;
    }

    public static final Parcelable.Creator<BossClubContributeData> CREATOR = new Parcelable.Creator<BossClubContributeData>() {
        @Override
        public BossClubContributeData createFromParcel(Parcel source) {
            return new BossClubContributeData(source);
        }

        @Override
        public BossClubContributeData[] newArray(int size) {
            return new BossClubContributeData[size];
        }
    };
}
