/*
 * Holds the current user's club summary: id, name, description, logo, anchor id, and level with
 * its current and target scores. All of it is written after BaseBean's fields.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class MyClubInfo extends BaseBean {
    public String club_id;
    public String club_name;
    public String club_description;
    public long level_score;
    public int level;
    public long target_level_score;
    public String club_logo;
    public String anchor_uid;

    public MyClubInfo() {
    }
    /**
     * Returns 0 because none of the fields declared here holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's fields are written first so that super(in) in the Parcel constructor can read
        // them before the club fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.club_id);
        dest.writeString(this.club_name);
        dest.writeString(this.club_description);
        dest.writeLong(this.level_score);
        dest.writeInt(this.level);
        dest.writeLong(this.target_level_score);
        dest.writeString(this.club_logo);
        dest.writeString(this.anchor_uid);
    }

    /**
     * Reads club_id through anchor_uid in write order. The long, int, long sequence for
     * level_score, level and target_level_score must stay aligned with writeToParcel.
     */
    protected MyClubInfo(Parcel in) {
        super(in);
        this.club_id = in.readString();
        this.club_name = in.readString();
        this.club_description = in.readString();
        this.level_score = in.readLong();
        this.level = in.readInt();
        this.target_level_score = in.readLong();
        this.club_logo = in.readString();
        this.anchor_uid = in.readString();
    }

    public static final Parcelable.Creator<MyClubInfo> CREATOR = new Parcelable.Creator<MyClubInfo>() {
        @Override
        public MyClubInfo createFromParcel(Parcel source) {
            return new MyClubInfo(source);
        }

        @Override
        public MyClubInfo[] newArray(int size) {
            return new MyClubInfo[size];
        }
    };
}
