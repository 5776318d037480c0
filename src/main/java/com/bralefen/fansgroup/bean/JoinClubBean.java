/*
 * Represents a fan club membership record whose values are all strings, including ids, role,
 * status, level scores and timestamps. Only level_score, deduct_toast and expire_time are public;
 * the rest are package-private and visible only inside com.bralefen.fansgroup.bean. writeToParcel
 * writes the BaseBean part first, then thirteen strings, and the Parcel constructor reads them
 * back in the same order.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class JoinClubBean extends BaseBean implements Parcelable {

    String id;
    String uid;
    String role;
    String club_id;
    String anchor_uid;
    String status;

    /**
     * Scores are kept as strings, so any numeric comparison needs parsing first.
     */
    public String level_score;

    public String deduct_toast;         // 积分降级toast

    String join_time;
    public String expire_time;
    String create_time;
    String modify_time;

    String target_level_score;

    public JoinClubBean() {
        super();
    }

    @Override
    public String toString() {
        // Each listed value is quoted, so a null field shows as 'null'.
        return "JoinClubBean{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", role='" + role + '\'' +
                ", club_id='" + club_id + '\'' +
                ", anchor_uid='" + anchor_uid + '\'' +
                ", status='" + status + '\'' +
                ", level_score='" + level_score + '\'' +
                ", join_time='" + join_time + '\'' +
                ", expire_time='" + expire_time + '\'' +
                ", create_time='" + create_time + '\'' +
                ", modify_time='" + modify_time + '\'' +
                ", target_level_score='" + target_level_score + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.role);
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        dest.writeString(this.status);
        dest.writeString(this.level_score);
        dest.writeString(this.join_time);
        dest.writeString(this.expire_time);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        dest.writeString(this.target_level_score);
        // deduct_toast is declared near the top but written last, after target_level_score; the
        // constructor also reads it last, so the two sequences must stay aligned.
        dest.writeString(this.deduct_toast);
    }

    protected JoinClubBean(Parcel in) {
        // The BaseBean fields come first in the parcel, matching super.writeToParcel above.
        super(in);
        this.id = in.readString();
        this.uid = in.readString();
        this.role = in.readString();
        this.club_id = in.readString();
        this.anchor_uid = in.readString();
        this.status = in.readString();
        this.level_score = in.readString();
        this.join_time = in.readString();
        this.expire_time = in.readString();
        this.create_time = in.readString();
        this.modify_time = in.readString();
        this.target_level_score = in.readString();
        this.deduct_toast = in.readString();
    }

    public static final Creator<JoinClubBean> CREATOR = new Creator<JoinClubBean>() {
        @Override
        public JoinClubBean createFromParcel(Parcel source) {
            return new JoinClubBean(source);
        }

        @Override
        public JoinClubBean[] newArray(int size) {
            return new JoinClubBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
