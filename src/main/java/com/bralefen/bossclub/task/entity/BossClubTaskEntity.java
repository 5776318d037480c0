/*
 * Holds a list of task progress items and a TopItem ranking block, and moves both through a
 * Parcel: the list first as a typed list, then the block as a nested parcelable. The constructor
 * reads them back in that same order, using TaskItem.CREATOR for the list and TopItem's class
 * loader for the block.
 */
package com.bralefen.bossclub.task.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BossClubTaskEntity implements Parcelable {

    public List<TaskItem> bossRoomTaskProcessList;
    public TopItem top3;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.bossRoomTaskProcessList);
        dest.writeParcelable(this.top3, flags);
    }

    public BossClubTaskEntity() {
    }

    protected BossClubTaskEntity(Parcel in) {
        // A typed list stores no class names, so the element type is fixed here by
        // TaskItem.CREATOR.
        this.bossRoomTaskProcessList = in.createTypedArrayList(TaskItem.CREATOR);
        this.top3 = in.readParcelable(TopItem.class.getClassLoader());
    }

    public static final Creator<BossClubTaskEntity> CREATOR = new Creator<BossClubTaskEntity>() {
        @Override
        public BossClubTaskEntity createFromParcel(Parcel source) {
            return new BossClubTaskEntity(source);
        }

        @Override
        public BossClubTaskEntity[] newArray(int size) {
            return new BossClubTaskEntity[size];
        }
    };
}
