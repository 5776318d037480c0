/*
 * Collects what one club card needs: the anchor, the banner and purchase intro lists, a
 * MineJoinInfo, club info, news, club and personal ranks, and the fund balance with its details.
 * It extends BaseBean and writes the base part first, then its own fields in a fixed order that
 * the Parcel constructor repeats. The nested ClubRank and MineRank are small parcelable holders
 * for rank numbers, the first as ints and the second as strings.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.bean.ClubFundBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class ClubCardData extends BaseBean {
    public AuchorBean anchor;
    public List<BannerItem> purchase_intro;
    public List<BannerItem> banner;
    public MineJoinInfo mine;
    public ClubInfo club;
    public List<ClubNews> news;
    public ClubRank club_rank;
    public MineRank mine_rank;
    // 俱乐部资产
    public long fund_balance;
    // 俱乐部收支详情
    @Expose(deserialize = false)
    public ClubFundBean clubFundBean;

    public ClubCardData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.anchor, flags);
        dest.writeTypedList(this.purchase_intro);
        dest.writeTypedList(this.banner);
        // club is written before mine although mine is declared first; the constructor reads in
        // this same order, so both sides must change together.
        dest.writeParcelable(this.club, flags);
        dest.writeParcelable(this.mine, flags);
        dest.writeTypedList(this.news);
        dest.writeParcelable(this.club_rank, flags);
        dest.writeParcelable(this.mine_rank, flags);
        // Nested beans go through writeParcelable, which stores the class name with the data, so a
        // null value round-trips as null. clubFundBean is parceled like the rest even though its
        // @Expose(deserialize = false) mark, when Gson is built to honor @Expose, keeps it from
        // being filled from JSON.
        dest.writeParcelable(this.clubFundBean, flags);
        dest.writeLong(this.fund_balance);
    }

    protected ClubCardData(Parcel in) {
        super(in);
        // Each nested bean is read with its own class loader so its CREATOR can be found; the
        // lists use createTypedArrayList with the BannerItem and ClubNews creators instead.
        this.anchor = in.readParcelable(AuchorBean.class.getClassLoader());
        this.purchase_intro = in.createTypedArrayList(BannerItem.CREATOR);
        this.banner = in.createTypedArrayList(BannerItem.CREATOR);
        this.club = in.readParcelable(ClubInfo.class.getClassLoader());
        this.mine = in.readParcelable(MineJoinInfo.class.getClassLoader());
        this.news = in.createTypedArrayList(ClubNews.CREATOR);
        this.club_rank = in.readParcelable(ClubRank.class.getClassLoader());
        this.mine_rank = in.readParcelable(MineRank.class.getClassLoader());
        this.clubFundBean = in.readParcelable(ClubFundBean.class.getClassLoader());
        this.fund_balance = in.readLong();
    }

    public static final Creator<ClubCardData> CREATOR = new Creator<ClubCardData>() {
        @Override
        public ClubCardData createFromParcel(Parcel source) {
            return new ClubCardData(source);
        }

        @Override
        public ClubCardData[] newArray(int size) {
            return new ClubCardData[size];
        }
    };

    /**
     * Holds month_rank and month_level_score as ints, parceled rank first and read back in the
     * same order.
     */
    public static class ClubRank implements Parcelable {
        public int month_rank;
        public int month_level_score;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.month_rank);
            dest.writeInt(this.month_level_score);
        }

        public ClubRank() {
        }

        protected ClubRank(Parcel in) {
            this.month_rank = in.readInt();
            this.month_level_score = in.readInt();
        }

        public static final Parcelable.Creator<ClubRank> CREATOR = new Parcelable.Creator<ClubRank>() {
            @Override
            public ClubRank createFromParcel(Parcel source) {
                return new ClubRank(source);
            }

            @Override
            public ClubRank[] newArray(int size) {
                return new ClubRank[size];
            }
        };
    }

    /**
     * Unlike ClubRank, keeps day_rank and day_level_score as strings, so null values survive the
     * Parcel.
     */
    public static class MineRank implements Parcelable {
        public String day_rank;
        public String day_level_score;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.day_rank);
            dest.writeString(this.day_level_score);
        }

        public MineRank() {
        }

        protected MineRank(Parcel in) {
            this.day_rank = in.readString();
            this.day_level_score = in.readString();
        }

        public static final Parcelable.Creator<MineRank> CREATOR = new Parcelable.Creator<MineRank>() {
            @Override
            public MineRank createFromParcel(Parcel source) {
                return new MineRank(source);
            }

            @Override
            public MineRank[] newArray(int size) {
                return new MineRank[size];
            }
        };
    }
}
