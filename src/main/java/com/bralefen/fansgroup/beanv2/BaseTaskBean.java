/*
 * Holds the club task fields shared by task beans such as ClubMissionProgressBean, on top of
 * BaseBean. Its Parcel order is task_id, club_id, club_level, anchor_uid, status, description,
 * which differs from the declaration order, and subclasses add their own fields after calling
 * super.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class BaseTaskBean extends BaseBean {
    public int status; //当前俱乐部的状态，是否生效
    public String club_id;
    public String anchor_uid;
    public String task_id;
    public String description;
    public int club_level;

    @Override
    public int describeContents() {
        return 0;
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

    public BaseTaskBean() {
    }

    /**
     * Reads in the writeToParcel order, not the field order; reordering either side alone would
     * shift every later value, so club_level would be read from a string slot.
     */
    protected BaseTaskBean(Parcel in) {
        super(in);
        this.task_id = in.readString();
        this.club_id = in.readString();
        this.club_level = in.readInt();
        this.anchor_uid = in.readString();
        this.status = in.readInt();
        this.description = in.readString();
    }

    public static final Creator<BaseTaskBean> CREATOR = new Creator<BaseTaskBean>() {
        @Override
        public BaseTaskBean createFromParcel(Parcel source) {
            return new BaseTaskBean(source);
        }

        @Override
        public BaseTaskBean[] newArray(int size) {
            return new BaseTaskBean[size];
        }
    };
}
