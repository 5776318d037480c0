/*
 * Holds one task's data, five longs and five strings, and copies it through a Parcel.
 * writeToParcel and the protected constructor list the fields in the same order, so a change to
 * one must be mirrored in the other. The sole constructor takes a Parcel, so CREATOR is the way
 * instances are built.
 */
package com.bralefen.bossclub.task.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskItem implements Parcelable {

    public long addScore;
    public String addScoreContent;
    public String content;
    public long id;
    public long intOrder;
    public long nowNum;
    public long num;
    public String taskIcon;
    public String taskLevel;
    public String type;

    /**
     * Longs and strings are interleaved in a fixed order; a new field must be inserted at the same
     * position in writeToParcel, not only appended here.
     */
    protected TaskItem(Parcel in) {
        addScore = in.readLong();
        addScoreContent = in.readString();
        content = in.readString();
        id = in.readLong();
        intOrder = in.readLong();
        nowNum = in.readLong();
        num = in.readLong();
        taskIcon = in.readString();
        taskLevel = in.readString();
        type = in.readString();
    }

    public static final Creator<TaskItem> CREATOR = new Creator<TaskItem>() {
        @Override
        public TaskItem createFromParcel(Parcel in) {
            return new TaskItem(in);
        }

        @Override
        public TaskItem[] newArray(int size) {
            return new TaskItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(addScore);
        dest.writeString(addScoreContent);
        dest.writeString(content);
        dest.writeLong(id);
        dest.writeLong(intOrder);
        dest.writeLong(nowNum);
        dest.writeLong(num);
        dest.writeString(taskIcon);
        dest.writeString(taskLevel);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
