/*
 * Pairs an author id with a ranked list of users, each RankItem holding a uid, a score and the
 * user's AuchorBean. getRankUserImages turns the list into avatar values, and both classes parcel
 * their fields in a fixed order that their Parcel constructors read back.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

import java.util.ArrayList;
import java.util.List;

public class PRoomUseRankBean implements Parcelable {
    public String author;
    /**
     * Starts as an empty list, so a bean made with the no-argument constructor can be iterated at
     * once. The Parcel constructor replaces this list.
     */
    public List<RankItem> rank = new ArrayList<>();

    public static final Creator<PRoomUseRankBean> CREATOR = new Creator<PRoomUseRankBean>() {
        @Override
        public PRoomUseRankBean createFromParcel(Parcel source) {
            return new PRoomUseRankBean(source);
        }

        @Override
        public PRoomUseRankBean[] newArray(int size) {
            return new PRoomUseRankBean[size];
        }
    };

    public static class RankItem implements Parcelable {
        public String uid;
        public long score;
        public AuchorBean user;

        public RankItem() {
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
        }

        protected RankItem(Parcel in) {
            this.uid = in.readString();
            this.score = in.readLong();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        }

        public static final Creator<RankItem> CREATOR = new Creator<RankItem>() {
            @Override
            public RankItem createFromParcel(Parcel source) {
                return new RankItem(source);
            }

            @Override
            public RankItem[] newArray(int size) {
                return new RankItem[size];
            }
        };
    }

    public PRoomUseRankBean() {
    }

    public String findUserId() {
        return author;
    }

    /**
     * Returns null rather than an empty list when rank has no items. Items that are null or have a
     * null user are skipped, so three items with one missing user give two avatars.
     */
    public List<String> getRankUserImages() {
        if (rank.size() > 0) {
            List<String> images = new ArrayList<>();
            for (RankItem item : rank) {
                if (item != null && item.user != null) {
                    images.add(item.user.avatar);
                }
            }
            return images;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.author);
        dest.writeTypedList(this.rank);
    }

    protected PRoomUseRankBean(Parcel in) {
        this.author = in.readString();
        // createTypedArrayList replaces the default empty list. A list written as null by
        // writeTypedList reads back as null here.
        this.rank = in.createTypedArrayList(RankItem.CREATOR);
    }
}
