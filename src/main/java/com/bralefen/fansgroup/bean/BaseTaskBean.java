/*
 * Holds the fields that task beans share: task and club ids, club level, anchor uid, a status code
 * and a description. writeToParcel appends them after whatever BaseBean writes, and the Parcel
 * constructor reads them back in the same sequence. So a subclass such as ClubMissionProgressBean
 * must call super first in both directions and add its own fields after.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class BaseTaskBean extends BaseBean {

    public String task_id;              // 任务id
    public String club_id;              // 粉丝团id
    public int club_level;              // 粉丝团等级
    public String anchor_uid;           // 主播uid
    public int status;                  // 任务状态
    public String description;

    public BaseTaskBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.task_id);
        dest.writeString(this.club_id);
        dest.writeInt(this.club_level);
        dest.writeString(this.anchor_uid);
        dest.writeInt(this.status);
        dest.writeString(this.description);
    }

    protected BaseTaskBean(Parcel in) {
        super(in);
        this.task_id = in.readString();
        this.club_id = in.readString();
        this.club_level = in.readInt();
        this.anchor_uid = in.readString();
        this.status = in.readInt();
        this.description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
