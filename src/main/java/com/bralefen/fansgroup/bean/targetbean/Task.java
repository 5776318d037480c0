/*
 * Describes one task with progress counters, display texts, done flags and a contributor ranking,
 * and copies itself across a Parcel. Two separate codes classify it: the int type, which
 * isFansGroupReleated and isGiftReleated test against the TASK_TYPE constants, and the string
 * task_type, which isTodayTask tests against the FANS_GROUP_TASK_TYPE names. writeToParcel and the
 * Parcel constructor share one fixed field order.
 */
package com.bralefen.fansgroup.bean.targetbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.fansgroup.beanv2.ContributorWithClubBean;

import java.util.List;

public class Task implements Parcelable {
    public static final int TASK_TYPE_NONE = 0;
    public static final int TASK_TYPE_CUSTOMER = 1;
    public static final int TASK_TYPE_FOCUS = 2;
    public static final int TASK_TYPE_FANS_GROUP = 3;
    public static final int TASK_TYPE_GIFT_COUNT_ALL = 4;
    public static final int TASK_TYPE_GIFT_MONEY = 5;
    public static final int TASK_TYPE_GIFT_COUNT_SPECFICI = 6;
    public static final String FANS_GROUP_TASK_TYPE_TODAY = "today_task";
    public static final String FANS_GROUP_TASK_TYPE_SUNDAY = "sunday_task";

    public String task_type;
    public long process;
    public long total;
    public String name;
    public String task_name;
    public String icon;
    public String text_1;
    public String text_2;
    public String button_text;
    public int type;
    public int user_is_done;
    // 主播是否完成任务
    public boolean anchor_is_done;
    // 任务开启状态
    public int is_open;
    // 排行榜
    public List<ContributorWithClubBean.ContributorRankMember> task_rank = null;

    public Task() {

    }

    /**
     * Only type 3 counts; other TASK_TYPE values such as 1 or 2 return false.
     */
    public boolean isFansGroupReleated() {
        return type == TASK_TYPE_FANS_GROUP;
    }

    /**
     * True for type 4, 5 or 6; for example, type 5 gives true and type 3 gives false, since 3 is
     * only fans-group related.
     */
    public boolean isGiftReleated() {
        return type == TASK_TYPE_GIFT_COUNT_ALL || type == TASK_TYPE_GIFT_MONEY || type == TASK_TYPE_GIFT_COUNT_SPECFICI;
    }

    /**
     * Calls equals on the constant, so a null task_type returns false instead of throwing.
     */
    public boolean isTodayTask() {
        return FANS_GROUP_TASK_TYPE_TODAY.equals(task_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.task_type);
        dest.writeLong(this.process);
        dest.writeLong(this.total);
        dest.writeString(this.name);
        dest.writeString(this.task_name);
        dest.writeString(this.icon);
        dest.writeString(this.text_1);
        dest.writeString(this.text_2);
        dest.writeString(this.button_text);
        dest.writeInt(this.type);
        dest.writeInt(this.user_is_done);
        // The boolean is stored as one byte, 1 for true and 0 for false; the constructor maps any
        // non-zero byte back to true.
        dest.writeByte(this.anchor_is_done ? (byte) 1 : (byte) 0);
        dest.writeInt(this.is_open);
        dest.writeTypedList(this.task_rank);
    }

    protected Task(Parcel in) {
        this.task_type = in.readString();
        this.process = in.readLong();
        this.total = in.readLong();
        this.name = in.readString();
        this.task_name = in.readString();
        this.icon = in.readString();
        this.text_1 = in.readString();
        this.text_2 = in.readString();
        this.button_text = in.readString();
        this.type = in.readInt();
        this.user_is_done = in.readInt();
        this.anchor_is_done = in.readByte() != 0;
        this.is_open = in.readInt();
        // Each rank member is rebuilt through its own CREATOR; a null list written by
        // writeTypedList comes back null, and an empty list comes back empty.
        this.task_rank = in.createTypedArrayList(ContributorWithClubBean.ContributorRankMember.CREATOR);
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
