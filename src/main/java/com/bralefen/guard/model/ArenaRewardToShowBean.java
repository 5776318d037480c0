/*
 * Groups the rewards to display into a day reward and a section reward. Each is a RewardBean with
 * an empty-state title, a subtitle, a title and a list of reward items. In a Parcel, the outer
 * bean writes the two RewardBeans as nested Parcelables, and each RewardBean writes its three
 * strings and then its item list.
 */
package com.bralefen.guard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ArenaRewardToShowBean implements Parcelable {

    protected ArenaRewardToShowBean(Parcel in) {
        // dayReward is read before sectionReward, matching writeToParcel; either comes back null
        // if null was written.
        dayReward = in.readParcelable(RewardBean.class.getClassLoader());
        sectionReward = in.readParcelable(RewardBean.class.getClassLoader());
    }

    public static final Creator<ArenaRewardToShowBean> CREATOR = new Creator<ArenaRewardToShowBean>() {
        @Override
        public ArenaRewardToShowBean createFromParcel(Parcel in) {
            return new ArenaRewardToShowBean(in);
        }

        @Override
        public ArenaRewardToShowBean[] newArray(int size) {
            return new ArenaRewardToShowBean[size];
        }
    };

    public RewardBean dayReward;
    public RewardBean sectionReward;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.dayReward, flags);
        dest.writeParcelable(this.sectionReward, flags);
    }

    public static class RewardBean implements Parcelable {


        /**
         * Fields are read as emptyTitle, subTitle, title, then rewardList. This must match
         * writeToParcel below.
         */
        protected RewardBean(Parcel in) {
            emptyTitle = in.readString();
            subTitle = in.readString();
            title = in.readString();
            // readArrayList rebuilds the list written by writeList, using ArenaAwardItemBean's
            // class loader so each item is recreated through its CREATOR; a null list comes back
            // as null.
            rewardList = in.readArrayList(ArenaAwardItemBean.class.getClassLoader());
        }

        public static final Creator<RewardBean> CREATOR = new Creator<RewardBean>() {
            @Override
            public RewardBean createFromParcel(Parcel in) {
                return new RewardBean(in);
            }

            @Override
            public RewardBean[] newArray(int size) {
                return new RewardBean[size];
            }
        };

        public String emptyTitle;
        public String subTitle;
        public String title;
        public List<ArenaAwardItemBean> rewardList;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.emptyTitle);
            dest.writeString(this.subTitle);
            dest.writeString(this.title);
            // writeList records each item together with its class, which lets readArrayList find
            // the matching creator on the reading side.
            dest.writeList(this.rewardList);
        }
    }
}
