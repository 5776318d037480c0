/*
 * Describes one row of the arena ranking list: the player's id, avatar, equipment, level,
 * nickname, position, power text, reward icon and text, and score. It can be passed through an
 * Android Parcel as ten values in a fixed order.
 */
package com.bralefen.guard.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.equipments.EquipmentsBean;

public class ArenaRankListBean implements Parcelable {

    /**
     * Reads uid first and score last, mirroring writeToParcel; level and position are ints, while
     * pow and score are carried as strings exactly as given.
     */
    protected ArenaRankListBean(Parcel in) {
        uid = in.readString();
        avatar = in.readString();
        equipments = in.readParcelable(EquipmentsBean.class.getClassLoader());
        level = in.readInt();
        nickname = in.readString();
        position = in.readInt();
        pow = in.readString();
        rewardIcon = in.readString();
        rewardText = in.readString();
        score = in.readString();
    }

    public static final Creator<ArenaRankListBean> CREATOR = new Creator<ArenaRankListBean>() {
        @Override
        public ArenaRankListBean createFromParcel(Parcel in) {
            return new ArenaRankListBean(in);
        }

        @Override
        public ArenaRankListBean[] newArray(int size) {
            return new ArenaRankListBean[size];
        }
    };

    public String uid;
    public String avatar;
    public EquipmentsBean equipments;
    public int level;
    public String nickname;
    public int position;
    public String pow;
    public String rewardIcon;//表示该用户在榜上的名词是 50+ 还是第几名等
    public String rewardText;
    //1,荣誉 真气
    public String score;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.avatar);
        // Equipments is a nested Parcelable read back with EquipmentsBean's class loader; a null
        // value is written as a marker and comes back as null.
        dest.writeParcelable(this.equipments, flags);
        dest.writeInt(this.level);
        dest.writeString(this.nickname);
        dest.writeInt(this.position);
        dest.writeString(this.pow);
        dest.writeString(this.rewardIcon);
        dest.writeString(this.rewardText);
        dest.writeString(this.score);
    }
}
