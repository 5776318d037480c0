/*
 * Holds one mission with nested Parcelable types for its settings, progress, awards, labels,
 * sub-stages, level data and weekly data, so a mission and everything under it can pass through a
 * Parcel. Each type's parcel constructor reads fields in exactly the order its writeToParcel
 * writes them, and nested objects and lists are rebuilt through their own CREATORs. The static
 * helpers read the special tag and the Settings flags to answer yes/no questions about a mission,
 * and each gives a fixed answer when the mission is null.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorMeBean;

import java.util.List;

public class NewMissionBean implements Parcelable {
    /**
     * Tag for a special kind of mission; the helpers compare it to the literals signin and level,
     * and it is the first value in the parcel layout.
     */
    public String special;
    public int id;
    public String title;
    public String desc;
    public String icon;
    /**
     * Status codes are carried as plain ints; nothing in this class compares them against specific
     * values.
     */
    public int mission_status;
    public int reward_status;
    public int reward_num;//可领取次数
    /**
     * Any nested object may be null; writeParcelable and readParcelable carry a null through the
     * parcel and give back null.
     */
    public Progress progress;
    public Settings settings;
    /**
     * Lists are parceled with writeTypedList and rebuilt with createTypedArrayList using each
     * element type's CREATOR, so a null list stays null.
     */
    public List<AwardItem> award;
    public List<LabelItem> labels;
    public List<SubStageItem> sub_stage;
    public String award_desc;
    public String type;

    //时间戳
    public long start_at;
    /**
     * Written as the last two longs of the parcel, after type.
     */
    public long end_at;

    @Override
    public String toString() {
        // Leaves out special, reward_num, labels, sub_stage and the timestamps, so two missions
        // that differ only in those print the same.
        return "NewMissionBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", icon='" + icon + '\'' +
                ", mission_status=" + mission_status +
                ", reward_status=" + reward_status +
                ", progress=" + progress +
                ", settings=" + settings +
                ", award=" + award +
                ", award_desc='" + award_desc + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    //是否是签到任务
    public static boolean isSignMission(NewMissionBean newMissionBean) {
        // A null mission gives false; otherwise special must equal signin exactly, case included,
        // so Signin or a value with spaces gives false.
        if (newMissionBean != null) {
            return !TextUtils.isEmpty(newMissionBean.special) && newMissionBean.special.equals("signin");
        }
        return false;
    }

    /**
     * Decides the new-user gift case purely by a non-empty settings.background_image; a null
     * mission, null settings or an empty string all give false.
     */
    public static boolean isNewUserGiftMission(NewMissionBean presentMission) {
        if (presentMission != null) {
            Settings settings = presentMission.settings;
            if (settings != null && !TextUtils.isEmpty(settings.background_image)) {
                return true;
            }
        }
        return false;
    }

    //任务完成，是否刷新数据（始终返回 true）
    public static boolean isRefreshData(NewMissionBean newMissionBean) {
        // None of these checks changes the outcome: a null mission, null settings, or
        // refresh_after_reward set to false all fall through to the final true.
        if (newMissionBean != null) {
            Settings settings = newMissionBean.settings;
            if (settings == null || settings.refresh_after_reward) {
                return true;
            }
        }
        return true;
    }

    //任务是否需要在其他任务完成后才能领取
    public static boolean isRewardOtherMission(NewMissionBean newMissionBean) {
        // True only when settings exists and reward_after_others is set; a mission without
        // settings counts as directly claimable.
        if (newMissionBean != null) {
            Settings settings = newMissionBean.settings;
            if (settings != null && settings.reward_after_others) {
                return true;
            }
        }
        return false;
    }

    //等级任务：下一级小于当前等级时返回 false，其余情况返回 true
    public static boolean checkMission(NewMissionBean newMissionBean) {
        if (newMissionBean != null) {
            if (!TextUtils.isEmpty(newMissionBean.special)) {
                // Only level missions are checked; any other special value, or none, passes.
                // Example: current 5 and next 3 gives false, while current 5 and next 5 gives true
                // because the test is strictly less than.
                if (newMissionBean.special.equals("level")) {
                    Level level = newMissionBean.settings.level;
                    // A missing level or level_list counts as passing.
                    if (level != null && level.level_list != null) {
                        if (level.level_list.next < level.level_list.current) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    /**
     * 判断该任务是否是双倍视频广告
     */
    public static boolean isDoubeVideoAdMission(NewMissionBean bean) {
        // The double_reward flag alone decides; double_reward_setting is not consulted here.
        if (bean != null && bean.settings != null) {
            return bean.settings.double_reward;
        } else {
            return false;
        }
    }


    /**
     * Display and behavior options of a mission. Its parcel order is not the field order:
     * rules_title and rules_content are written right after btn_text and before btn_uri, and the
     * constructor and writeToParcel both keep that sequence.
     */
    public static class Settings implements Parcelable {
        public String background_image;
        public String btn_text;
        public String btn_uri;
        public boolean require_phone;//是否需要绑定手机号
        public String completed_color;

        public boolean refresh_after_reward;//true表示 任务领取成功后 重新刷新下数据
        public boolean reward_after_others;//true 表示需要其他任务完成后才能领取，false表示可以直接领取奖励

        //双倍视频广告相关
        public boolean double_reward;//双倍领取视频
        public DoubleRewardSetting double_reward_setting;

        //等级相关参数
        public Level level;
        public Weekdata week_data;
        public String rules_title;
        public String rules_content;


        //倒计时起止
        public long count_down_start;
        public long count_down_end;

        protected Settings(Parcel in) {
            background_image = in.readString();
            btn_text = in.readString();
            rules_title = in.readString();
            rules_content = in.readString();
            btn_uri = in.readString();
            // Booleans travel as single bytes, 1 for true and 0 for false, and any nonzero byte
            // reads back as true.
            require_phone = in.readByte() != 0;
            completed_color = in.readString();

            refresh_after_reward = in.readByte() != 0;
            reward_after_others = in.readByte() != 0;

            double_reward = in.readByte() != 0;
            // The nested objects come after the four flag bytes and before the two countdown
            // longs, matching the write order; each may come back null.
            double_reward_setting = in.readParcelable(DoubleRewardSetting.class.getClassLoader());
            level = in.readParcelable(Level.class.getClassLoader());
            week_data = in.readParcelable(Weekdata.class.getClassLoader());
            count_down_start = in.readLong();
            count_down_end = in.readLong();
        }

        public static final Creator<Settings> CREATOR = new Creator<Settings>() {
            @Override
            public Settings createFromParcel(Parcel in) {
                return new Settings(in);
            }

            @Override
            public Settings[] newArray(int size) {
                return new Settings[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // Prints only the button fields, require_phone and completed_color; the flags, nested
            // objects and countdown are not shown.
            return "Settings{" +
                    "btn_text='" + btn_text + '\'' +
                    ", btn_uri='" + btn_uri + '\'' +
                    ", require_phone=" + require_phone +
                    ",completed_color=" + completed_color +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(background_image);
            dest.writeString(btn_text);
            dest.writeString(rules_title);
            dest.writeString(rules_content);
            dest.writeString(btn_uri);
            dest.writeByte((byte) (require_phone ? 1 : 0));
            dest.writeString(completed_color);
            dest.writeByte((byte) (refresh_after_reward ? 1 : 0));
            dest.writeByte((byte) (reward_after_others ? 1 : 0));
            dest.writeByte((byte) (double_reward ? 1 : 0));
            dest.writeParcelable(double_reward_setting, flags);
            dest.writeParcelable(level, flags);
            dest.writeParcelable(week_data, flags);
            dest.writeLong(count_down_start);
            dest.writeLong(count_down_end);
        }

        /**
         * Leaves every string and nested object null, every flag false and both countdown values
         * 0.
         */
        public Settings() {

        }
    }

    /**
     * Three texts held under Settings.double_reward_setting, parceled in declaration order.
     */
    public static class DoubleRewardSetting implements Parcelable {
        public String title;//标题
        public String content;
        public String tips;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(content);
            dest.writeString(tips);
        }

        protected DoubleRewardSetting(Parcel in) {
            title = in.readString();
            content = in.readString();
            tips = in.readString();
        }

        public DoubleRewardSetting() {
        }

        public static final Creator<DoubleRewardSetting> CREATOR = new Creator<DoubleRewardSetting>() {
            @Override
            public DoubleRewardSetting createFromParcel(Parcel in) {
                return new DoubleRewardSetting(in);
            }

            @Override
            public DoubleRewardSetting[] newArray(int size) {
                return new DoubleRewardSetting[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Level data that checkMission reads for level missions: a pair of level numbers plus a user
     * object, both parceled as nested Parcelables and read back with their own class loaders.
     */
    public static class Level implements Parcelable {
        public LevelList level_list;
        public AuchorMeBean user;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(level_list, flags);
            dest.writeParcelable(user, flags);
        }

        protected Level(Parcel in) {
            level_list = in.readParcelable(LevelList.class.getClassLoader());
            // AuchorMeBean is read with its own class loader, and writeParcelable above only
            // accepts it because it is Parcelable.
            user = in.readParcelable(AuchorMeBean.class.getClassLoader());
        }

        public Level() {
        }

        public static final Creator<Level> CREATOR = new Creator<Level>() {
            @Override
            public Level createFromParcel(Parcel in) {
                return new Level(in);
            }

            @Override
            public Level[] newArray(int size) {
                return new Level[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public static class LevelList implements Parcelable {
            public long current;//当前等级
            /**
             * Compared against current in checkMission; stored as a long and parceled as the
             * second long, after current.
             */
            public long next;

            public LevelList() {
            }

            protected LevelList(Parcel in) {
                current = in.readLong();
                next = in.readLong();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(current);
                dest.writeLong(next);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<LevelList> CREATOR = new Creator<LevelList>() {
                @Override
                public LevelList createFromParcel(Parcel in) {
                    return new LevelList(in);
                }

                @Override
                public LevelList[] newArray(int size) {
                    return new LevelList[size];
                }
            };
        }
    }

    /**
     * Weekly summary held in Settings.week_data, with its own id, status codes, progress and award
     * list. In the parcel award_desc comes right after title, ahead of progress and award, which
     * differs from the declaration order.
     */
    public static class Weekdata implements Parcelable {
        public int id;
        public int mission_status;
        public int reward_status;
        public String title;
        public Progress progress;
        public List<AwardItem> award;
        public String award_desc;


        protected Weekdata(Parcel in) {
            id = in.readInt();
            mission_status = in.readInt();
            reward_status = in.readInt();
            title = in.readString();
            award_desc = in.readString();
            progress = in.readParcelable(Progress.class.getClassLoader());
            // Award items are rebuilt with AwardItem.CREATOR, the same element type the top-level
            // award list uses.
            award = in.createTypedArrayList(AwardItem.CREATOR);
        }

        public static final Creator<Weekdata> CREATOR = new Creator<Weekdata>() {
            @Override
            public Weekdata createFromParcel(Parcel in) {
                return new Weekdata(in);
            }

            @Override
            public Weekdata[] newArray(int size) {
                return new Weekdata[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(mission_status);
            dest.writeInt(reward_status);
            dest.writeString(title);
            dest.writeString(award_desc);
            dest.writeParcelable(progress, flags);
            dest.writeTypedList(award);
        }
    }

    /**
     * num and goal are kept as strings, so any arithmetic on them needs parsing first.
     */
    public static class Progress implements Parcelable {
        public String text;
        public String num;
        public String goal;

        @Override
        public String toString() {
            // text is left out, so only the numbers are printed, for example Progress{num=3,
            // goal=5}.
            return "Progress{" +
                    "num=" + num +
                    ", goal=" + goal +
                    '}';
        }

        protected Progress(Parcel in) {
            text = in.readString();
            num = in.readString();
            goal = in.readString();

        }

        public Progress() {

        }

        public static final Creator<Progress> CREATOR = new Creator<Progress>() {
            @Override
            public Progress createFromParcel(Parcel in) {
                return new Progress(in);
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

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(num);
            dest.writeString(goal);
        }
    }

    /**
     * One reward entry: title, desc, icon and an int count, parceled in that order.
     */
    public static class AwardItem implements Parcelable {
        public String title;
        public String desc;
        public String icon;
        public int num;

        public AwardItem() {

        }

        @Override
        public String toString() {
            return "AwardItem{" +
                    "title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", icon='" + icon + '\'' +
                    ", num=" + num +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(desc);
            dest.writeString(icon);
            dest.writeInt(num);
        }

        protected AwardItem(Parcel in) {
            title = in.readString();
            desc = in.readString();
            icon = in.readString();
            num = in.readInt();
        }

        public static final Creator<AwardItem> CREATOR = new Creator<AwardItem>() {
            @Override
            public AwardItem createFromParcel(Parcel in) {
                return new AwardItem(in);
            }

            @Override
            public AwardItem[] newArray(int size) {
                return new AwardItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Label entry of a mission: text plus color and bg_color strings, all parceled in declaration
     * order.
     */
    public static class LabelItem implements Parcelable {
        public String text;
        public String color;
        public String bg_color;

        protected LabelItem(Parcel in) {
            text = in.readString();
            color = in.readString();
            bg_color = in.readString();
        }

        public static final Creator<LabelItem> CREATOR = new Creator<LabelItem>() {
            @Override
            public LabelItem createFromParcel(Parcel in) {
                return new LabelItem(in);
            }

            @Override
            public LabelItem[] newArray(int size) {
                return new LabelItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(color);
            dest.writeString(bg_color);
        }
    }

    /**
     * One stage of a staged mission, with its own goal, id, statuses, link and awards. Its awards
     * use SubAwardItem, not AwardItem, though both carry the same four fields in the same parcel
     * order.
     */
    public static class SubStageItem implements Parcelable {
        public int goal;//目标值
        public int id;//任务id
        public int mission_status;//任务状态
        public int reward_status;
        public String icon;
        public String use_url;//目标跳转地址
        public String text;
        public List<SubAwardItem> award;

        /**
         * Fills only goal and text; id and the statuses stay 0 and icon, use_url and award stay
         * null, and all of these can still be written to a parcel.
         */
        public SubStageItem(int goal, String text) {
            this.goal = goal;
            this.text = text;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(goal);
            dest.writeInt(id);
            dest.writeInt(mission_status);
            dest.writeInt(reward_status);
            dest.writeString(icon);
            dest.writeString(use_url);
            dest.writeString(text);

            // The award list is written last, after the seven scalar fields, and the parcel
            // constructor reads it last.
            dest.writeTypedList(award);
        }

        protected SubStageItem(Parcel in) {
            goal = in.readInt();
            id = in.readInt();
            mission_status = in.readInt();
            reward_status = in.readInt();
            icon = in.readString();
            use_url = in.readString();
            text = in.readString();
            award = in.createTypedArrayList(SubAwardItem.CREATOR);
        }

        public static final Creator<SubStageItem> CREATOR = new Creator<SubStageItem>() {
            @Override
            public SubStageItem createFromParcel(Parcel in) {
                return new SubStageItem(in);
            }

            @Override
            public SubStageItem[] newArray(int size) {
                return new SubStageItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }


        public static class SubAwardItem implements Parcelable {
            public String title;
            public String desc;
            public String icon;
            public int num;

            protected SubAwardItem(Parcel in) {
                title = in.readString();
                desc = in.readString();
                icon = in.readString();
                num = in.readInt();
            }

            public static final Creator<SubAwardItem> CREATOR = new Creator<SubAwardItem>() {
                @Override
                public SubAwardItem createFromParcel(Parcel in) {
                    return new SubAwardItem(in);
                }

                @Override
                public SubAwardItem[] newArray(int size) {
                    return new SubAwardItem[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(title);
                dest.writeString(desc);
                dest.writeString(icon);
                dest.writeInt(num);
            }
        }
    }


    /**
     * All references start null and numbers at 0, so the static helpers see such a bean as having
     * no settings.
     */
    public NewMissionBean() {

    }

    /**
     * Reads in the exact order writeToParcel writes: special, id, the three texts, the three int
     * counters, the two nested objects, the three lists, the two trailing strings and the two
     * timestamps. A field added on one side must take the same slot on the other, or every later
     * value is read from the wrong bytes.
     */
    protected NewMissionBean(Parcel in) {
        this.special = in.readString();
        this.id = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.icon = in.readString();
        this.mission_status = in.readInt();
        this.reward_status = in.readInt();
        this.reward_num = in.readInt();

        this.progress = in.readParcelable(Progress.class.getClassLoader());
        // Settings brings its nested DoubleRewardSetting, Level and Weekdata along, each rebuilt
        // through its own CREATOR.
        this.settings = in.readParcelable(Settings.class.getClassLoader());
        this.award = in.createTypedArrayList(AwardItem.CREATOR);
        this.labels = in.createTypedArrayList(LabelItem.CREATOR);
        this.sub_stage = in.createTypedArrayList(SubStageItem.CREATOR);

        this.award_desc = in.readString();
        this.type = in.readString();

        this.start_at = in.readLong();
        this.end_at = in.readLong();
    }

    /**
     * Typed-list reads use this CREATOR to rebuild each NewMissionBean, as MissionsGroupBean does
     * for its mission list.
     */
    public static final Creator<NewMissionBean> CREATOR = new Creator<NewMissionBean>() {
        @Override
        public NewMissionBean createFromParcel(Parcel in) {
            return new NewMissionBean(in);
        }

        @Override
        public NewMissionBean[] newArray(int size) {
            return new NewMissionBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is passed unchanged to each nested writeParcelable call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.special);
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.icon);
        dest.writeInt(this.mission_status);
        dest.writeInt(this.reward_status);
        dest.writeInt(this.reward_num);

        dest.writeParcelable(this.progress, flags);
        dest.writeParcelable(this.settings, flags);
        dest.writeTypedList(this.award);
        dest.writeTypedList(this.labels);
        dest.writeTypedList(this.sub_stage);

        dest.writeString(this.award_desc);
        dest.writeString(this.type);

        dest.writeLong(start_at);
        dest.writeLong(end_at);
    }
}
