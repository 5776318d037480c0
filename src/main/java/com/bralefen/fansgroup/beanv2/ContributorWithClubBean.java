/*
 * Carries one page of a contributor ranking: the ranked members, the current user's own entry, the
 * paging offset and whether more pages remain. The outer bean, MyRank and ContributorRankMember
 * each write their fields into a Parcel and read them back in the same order. Nested user, club
 * and member objects are handed to their own Parcelable code. The outer bean builds on BaseBean,
 * whose fields are written first.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class ContributorWithClubBean extends BaseBean implements Parcelable {
    public int offset;
    public boolean more;
    /**
     * Written with writeTypedList and read back with createTypedArrayList using
     * ContributorRankMember.CREATOR, so that CREATOR rebuilds each element.
     */
    public List<ContributorRankMember> rank;
    public MyRank my;
    public ContributorWithClubBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order in the Parcel is BaseBean fields, my, rank, offset, more, which differs from
        // the field declarations. The Parcel constructor must match this written order, not the
        // declaration order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.my, flags);
        dest.writeTypedList(this.rank);
        dest.writeInt(this.offset);
        // The boolean is written as one byte, 1 or 0, and read back as true for any nonzero value.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected ContributorWithClubBean(Parcel in) {
        super(in);
        this.my = in.readParcelable(MyRank.class.getClassLoader());
        this.rank = in.createTypedArrayList(ContributorRankMember.CREATOR);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
    }

    public static final Creator<ContributorWithClubBean> CREATOR = new Creator<ContributorWithClubBean>() {
        @Override
        public ContributorWithClubBean createFromParcel(Parcel source) {
            return new ContributorWithClubBean(source);
        }

        @Override
        public ContributorWithClubBean[] newArray(int size) {
            return new ContributorWithClubBean[size];
        }
    };


    /**
     * The viewing user's own ranking row, written field by field. score and watches are longs, so
     * they must be read back with readLong in the same positions.
     */
    public static class MyRank implements Parcelable{
        public int pos;
        public long score;
        public AuchorBean user;
        public long watches;
        public ClubInfo club;
        public MineMemberInfo mine;
        public int joined;


        public MyRank() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.pos);
            dest.writeLong(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeLong(this.watches);
            dest.writeParcelable(this.club, flags);
            dest.writeParcelable(this.mine, flags);
            dest.writeInt(this.joined);
        }

        /**
         * Reads in the exact writeToParcel order. Swapping the two long reads or the two int reads
         * would quietly shift every later field.
         */
        protected MyRank(Parcel in) {
            this.pos = in.readInt();
            this.score = in.readLong();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.watches = in.readLong();
            this.club = in.readParcelable(ClubInfo.class.getClassLoader());
            this.mine = in.readParcelable(MineMemberInfo.class.getClassLoader());
            this.joined = in.readInt();
        }

        public static final Creator<MyRank> CREATOR = new Creator<MyRank>() {
            @Override
            public MyRank createFromParcel(Parcel source) {
                return new MyRank(source);
            }

            @Override
            public MyRank[] newArray(int size) {
                return new MyRank[size];
            }
        };
    }

    /**
     * One row of the ranking. is_hide is an int flag rather than a boolean and is written as a
     * full int.
     */
    public  static class ContributorRankMember implements Parcelable {
        public String uid;
        public long score;
        public AuchorBean user;
        public int is_hide;
        public ClubInfo club;
        public MineMemberInfo mine;


        public ContributorRankMember() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeLong(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeInt(this.is_hide);
            dest.writeParcelable(this.club, flags);
            dest.writeParcelable(this.mine, flags);
        }

        /**
         * Each nested object is read with its own class's loader. A null written for user, club or
         * mine comes back as null.
         */
        protected ContributorRankMember(Parcel in) {
            this.uid = in.readString();
            this.score = in.readLong();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.is_hide = in.readInt();
            this.club = in.readParcelable(ClubInfo.class.getClassLoader());
            this.mine = in.readParcelable(MineMemberInfo.class.getClassLoader());
        }

        public static final Creator<ContributorRankMember> CREATOR = new Creator<ContributorRankMember>() {
            @Override
            public ContributorRankMember createFromParcel(Parcel source) {
                return new ContributorRankMember(source);
            }

            @Override
            public ContributorRankMember[] newArray(int size) {
                return new ContributorRankMember[size];
            }
        };
    }
}
