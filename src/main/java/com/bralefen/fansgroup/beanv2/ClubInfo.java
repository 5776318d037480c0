/*
 * Describes a club: its identity, texts, image links, level and score, member count, status,
 * timestamps and the anchor's AuchorBean, and maps its level to one of four display stages.
 * getStage buckets a level, both getStageConfig methods turn that stage into an index into
 * STAGE_CONFIG, and getStageIcon reads the icon from that entry. equals and hashCode compare only
 * club_id, so two objects with the same id count as one club in sets and maps. The Parcel order
 * differs from the field order and must match between writeToParcel and the constructor.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.R;

public class ClubInfo implements Parcelable {
    public String club_id;
    public String anchor_uid;   //cuid
    public String club_name;  //俱乐部名称
    public String club_description;                 //俱乐部描述信息
    public String club_logo;                //俱乐部logo url
    public String club_flag;                //俱乐部裙标 url
    public String colonel_uid;            //处理学员加入申请的成员id
    public int level;                //俱乐部等级
    public long level_score;           //当前等级和经验值
    public long members;                //俱乐部学员总人数
    public long target_level_score;          //到达下一级需要的分数
    public int status;                   //俱乐部状态
    public String create_time;              //创建时间（时间戳）
    public String modify_time;
    public AuchorBean anchor_info;
    public static final int MAX_LEVEL = 20;

    /**
     * Any level of 20 or more counts as maxed, so a level above 20 returns true as well.
     */
    public boolean isMaxLevel() {
        return level >= MAX_LEVEL;
    }

    /**
     * These arrays must stay above STAGE_CONFIG: static fields initialize in textual order, and
     * moving them below would pass null arrays to the StageConfig constructors.
     */
    private static final int[] GRADIENT_COLOR_1 = {0xFF5367FF, 0xFF59B3FF, 0xFFBAD5FF};
    private static final int[] GRADIENT_COLOR_2 = {0xFF794DFF, 0xFFD659FF, 0xFFEBC4FF};
    private static final int[] GRADIENT_COLOR_3 = {0xFFFF962A, 0xFFFF2398, 0xFFFFD3D5};
    private static final int[] GRADIENT_COLOR_4 = {0xFFA0752E, 0xFFD2AC6C, 0xFFE7D6B2};

    /**
     * getStage returns only 1 to 4, so subtracting 1 gives a valid index into the four entries for
     * any int level, including negative ones.
     */
    public static final StageConfig getStageConfig(int level) {
        return STAGE_CONFIG[getStage(level) - 1];
    }

    public int getMyStage() {
        return getStage(this.level);
    }

    /**
     * Same lookup as the static version but uses this object's level; for example, level 7 gives
     * stage 2 and entry 1.
     */
    public StageConfig getStageConfig() {
        return STAGE_CONFIG[getMyStage() - 1];
    }

    public int getStageIcon() {
        return getStageConfig().stageIcon;
    }

    /**
     * One entry per stage, in stage order, so entry i serves stage i + 1. Each entry groups the
     * icon, two drawable ids, a main color resource and a gradient array.
     */
    public static StageConfig[] STAGE_CONFIG = {
            new StageConfig(R.drawable.v, R.drawable.r, R.drawable.z, R.color.h, GRADIENT_COLOR_1),
            new StageConfig(R.drawable.w, R.drawable.s, R.drawable.A, R.color.i, GRADIENT_COLOR_2),
            new StageConfig(R.drawable.x, R.drawable.t, R.drawable.B, R.color.j, GRADIENT_COLOR_3),
            new StageConfig(R.drawable.y, R.drawable.u, R.drawable.C, R.color.k, GRADIENT_COLOR_4),
    };

    /**
     * Bounds are inclusive: levels up to 5 give stage 1, 6 to 10 give stage 2, 11 to 17 give stage
     * 3, and 18 or more give stage 4. For example, level 12 fails the first two tests and passes
     * level <= 17, giving 3.
     */
    public static final int getStage(int level) {
        if (level <= 5) {
            return 1;
        } else if (level <= 10) {
            return 2;
        } else if (level <= 17) {
            return 3;
        }
        return 4;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        dest.writeString(this.colonel_uid);
        dest.writeString(this.club_name);
        dest.writeString(this.club_description);
        dest.writeLong(this.members);
        dest.writeLong(this.level_score);
        dest.writeString(this.club_logo);
        dest.writeString(this.club_flag);
        dest.writeInt(this.status);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        // level is written near the end, after the timestamps, so the constructor must read it
        // from that same slot.
        dest.writeInt(this.level);
        dest.writeLong(this.target_level_score);
        dest.writeParcelable(this.anchor_info, flags);
    }

    public ClubInfo() {
    }

    protected ClubInfo(Parcel in) {
        this.club_id = in.readString();
        this.anchor_uid = in.readString();
        this.colonel_uid = in.readString();
        this.club_name = in.readString();
        this.club_description = in.readString();
        this.members = in.readLong();
        this.level_score = in.readLong();
        this.club_logo = in.readString();
        this.club_flag = in.readString();
        this.status = in.readInt();
        this.create_time = in.readString();
        this.modify_time = in.readString();
        this.level = in.readInt();
        this.target_level_score = in.readLong();
        this.anchor_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<ClubInfo> CREATOR = new Creator<ClubInfo>() {
        @Override
        public ClubInfo createFromParcel(Parcel source) {
            return new ClubInfo(source);
        }

        @Override
        public ClubInfo[] newArray(int size) {
            return new ClubInfo[size];
        }
    };

    /**
     * Bundles the resources for one stage; the constructor stores the gradientColor array it is
     * given directly, so stages built from the same array share it.
     */
    public static class StageConfig implements Parcelable {
        public int stageIcon;
        public int openFansGroupStageDrawableResId;
        public int tvFansGroupPriceBgStageDrawableResId;
        public int mainColorRes;
        public int[] gradientColor;

        public StageConfig(int stageIcon, int openFansGroupStageDrawableResId, int tvFansGroupPriceBgStageDrawableResId, int mainColorRes, int[] gradientColor) {
            this.stageIcon = stageIcon;
            this.openFansGroupStageDrawableResId = openFansGroupStageDrawableResId;
            this.tvFansGroupPriceBgStageDrawableResId = tvFansGroupPriceBgStageDrawableResId;
            this.mainColorRes = mainColorRes;
            this.gradientColor = gradientColor;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.stageIcon);
            dest.writeInt(this.openFansGroupStageDrawableResId);
            dest.writeInt(this.tvFansGroupPriceBgStageDrawableResId);
            dest.writeInt(this.mainColorRes);
        }

        protected StageConfig(Parcel in) {
            this.stageIcon = in.readInt();
            this.openFansGroupStageDrawableResId = in.readInt();
            this.tvFansGroupPriceBgStageDrawableResId = in.readInt();
            this.mainColorRes = in.readInt();
        }

        public static final Parcelable.Creator<StageConfig> CREATOR = new Parcelable.Creator<StageConfig>() {
            @Override
            public StageConfig createFromParcel(Parcel source) {
                return new StageConfig(source);
            }

            @Override
            public StageConfig[] newArray(int size) {
                return new StageConfig[size];
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClubInfo)) return false;

        ClubInfo clubInfo = (ClubInfo) o;

        // club_id must be non-null before equals or hashCode is called, since both call methods on
        // it directly.
        return club_id.equals(clubInfo.club_id);
    }

    @Override
    public int hashCode() {
        return club_id.hashCode();
    }
}
