/*
 * Models a member's fan club task data: a list of ClubTask entries, a ClubFundBean, balances, rank
 * data and a gift list. Each ClubTask nests Progress, Setting and a list of Award, all Parcelable,
 * with reads mirroring writes. Only task and club_fund are carried through a parcel. The other
 * top-level fields come out of the Parcel constructor with their initial values, so balance and
 * available_balance read -1 and the lists read null.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.fansgroup.beanv2.ContributorWithClubBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ClubMemberTaskBean extends BaseBean {

    /**
     * Values for ClubTask.mission_status and reward_status; both fields use 0 for the not-done
     * state and 1 for the done state.
     */
    public static final int MISSION_NOT_COMPLETE = 0;
    public static final int MISSION_COMPLETE = 1;
    public static final int REWARD_NOT_GET = 0;
    public static final int REWARD_GETTED = 1;


    public static class ClubTask implements Parcelable {

        /**
         * Two ints, num and goal, written and read back in that order.
         */
        public static class Progress implements Parcelable {
            public int num;
            public int goal;

            public Progress() {
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.num);
                dest.writeInt(this.goal);
            }

            protected Progress(Parcel in) {
                this.num = in.readInt();
                this.goal = in.readInt();
            }

            public static final Creator<Progress> CREATOR = new Creator<Progress>() {
                @Override
                public Progress createFromParcel(Parcel source) {
                    return new Progress(source);
                }

                @Override
                public Progress[] newArray(int size) {
                    return new Progress[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }
        }

        /**
         * Per-task settings; only btn_uri is parceled, as a single string that may be null.
         */
        public static class Setting implements Parcelable {

            public String btn_uri;

            public Setting() {}

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.btn_uri);
            }

            protected Setting(Parcel in) {
                this.btn_uri = in.readString();
            }

            public static final Creator<Setting> CREATOR = new Creator<Setting>() {
                @Override
                public Setting createFromParcel(Parcel source) {
                    return new Setting(source);
                }

                @Override
                public Setting[] newArray(int size) {
                    return new Setting[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }
        }

        /**
         * One reward entry with a title and a count num, parceled title first.
         */
        public static class Award implements Parcelable {
            public String title;
            public int num;

            public Award() {
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.title);
                dest.writeInt(this.num);
            }

            protected Award(Parcel in) {
                this.title = in.readString();
                this.num = in.readInt();
            }

            public static final Creator<Award> CREATOR = new Creator<Award>() {
                @Override
                public Award createFromParcel(Parcel source) {
                    return new Award(source);
                }

                @Override
                public Award[] newArray(int size) {
                    return new Award[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }
        }

        public String id;                           // 任务id
        public int pos;                             // 排序字段

        public String scene;                        // 任务所属场景
        public String scene_id;                     // 任务场景id
        public String title;                        // 任务标题

        public String desc;                         // 任务描述
        public String icon;                         // 任务图标

        public int mission_status;                  // 任务状态 0 未完成 1 已完成
        public int reward_status;                   // 奖励状态 0 未领取 1 已领取

        public Progress progress;
        public Setting settings;                        // 相关配置
        public List<Award> award;

        @Expose(deserialize = false)
        public String groupID;
        @Expose(deserialize = false)
        public String authorID;

        public ClubTask() {}

        /**
         * The field order here is the parcel layout: the constructor below reads the same twelve
         * values in the same order, so a new field must be added at the same spot in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeInt(this.pos);
            dest.writeString(this.scene);
            dest.writeString(this.scene_id);
            dest.writeString(this.title);
            dest.writeString(this.desc);
            dest.writeString(this.icon);
            dest.writeInt(this.mission_status);
            dest.writeInt(this.reward_status);
            // progress and settings go through writeParcelable, so either may be null and is then
            // read back as null.
            dest.writeParcelable(this.progress, flags);
            dest.writeParcelable(this.settings, flags);
            // writeTypedList writes a null award list as a -1 count, which createTypedArrayList
            // turns back into null rather than an empty list.
            dest.writeTypedList(this.award);
        }

        protected ClubTask(Parcel in) {
            this.id = in.readString();
            this.pos = in.readInt();
            this.scene = in.readString();
            this.scene_id = in.readString();
            this.title = in.readString();
            this.desc = in.readString();
            this.icon = in.readString();
            this.mission_status = in.readInt();
            this.reward_status = in.readInt();
            this.progress = in.readParcelable(Progress.class.getClassLoader());
            this.settings = in.readParcelable(Setting.class.getClassLoader());
            this.award = in.createTypedArrayList(Award.CREATOR);
        }

        public static final Creator<ClubTask> CREATOR = new Creator<ClubTask>() {
            @Override
            public ClubTask createFromParcel(Parcel source) {
                return new ClubTask(source);
            }

            @Override
            public ClubTask[] newArray(int size) {
                return new ClubTask[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Plain holder for the group's score and pos; it is not Parcelable, and writeToParcel below
     * does not write it.
     */
    public static class MyGroupRank {
        public long score;
        public long pos;
    }

    public List<ClubMemberTaskBean.ClubTask> task;
    public ClubFundBean club_fund;
    /**
     * These start at -1 rather than 0, so after construction or a parcel round trip they read -1
     * until parsed data replaces them.
     */
    public long balance = -1;
    public long available_balance = -1;
    public MyGroupRank club_fund_rank_data;
    public List<ContributorWithClubBean.ContributorRankMember> club_fund_rank;

    public List<GiftModel> club_gift_list;
    @Expose(deserialize = false)
    public String groupID;
    @Expose(deserialize = false)
    public String authorID;


    public ClubMemberTaskBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList tags each ClubTask with its class so that readList below can rebuild it.
        dest.writeList(this.task);
        dest.writeParcelable(this.club_fund, flags);
    }

    protected ClubMemberTaskBean(Parcel in) {
        super(in);
        // readList appends into the list it is given, so a fresh ArrayList is needed here; a null
        // task list written above comes back as this empty list instead of null.
        this.task = new ArrayList<>();
        in.readList(this.task, ClubTask.class.getClassLoader());
        this.club_fund = in.readParcelable(ClubFundBean.class.getClassLoader());
    }

    public static final Creator<ClubMemberTaskBean> CREATOR = new Creator<ClubMemberTaskBean>() {
        @Override
        public ClubMemberTaskBean createFromParcel(Parcel source) {
            return new ClubMemberTaskBean(source);
        }

        @Override
        public ClubMemberTaskBean[] newArray(int size) {
            return new ClubMemberTaskBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
