/*
 * Holds an arena fight record list: an off-season flag, an amount, the free fight count, and one
 * UserInfoListBean per fight. Each entry records the other player, the fight type, time and month,
 * and flags such as beHit, canRevenge, revenge and win. Entries can be passed through an Android
 * Parcel.
 */
package com.bralefen.guard.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.equipments.EquipmentsBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class ArenaRecordBean extends BaseBean {

    public boolean offSeason;
    public int amount;
    public int freeFightNum;
    public List<UserInfoListBean> userInfoList;

    public static class UserInfoListBean implements Parcelable {

        public int score;
        public String uid;
        public String nickname;
        public String avatar;
        public EquipmentsBean equipments;
        public boolean beHit;
        public int addTime;
        /**
         * Starts at 0, which is neither of the two listed values, until a caller or the parcel
         * constructor sets it.
         */
        public int type = 0;//1攻击 2被攻击
        public boolean canRevenge;
        public String level;
        public String pow;
        public boolean revenge;
        public String month;
        public String fightId;
        public boolean win;


        /**
         * Leaves every field at its default: type 0, the other numbers 0, flags false and
         * references null.
         */
        public UserInfoListBean(){

        }
        /**
         * Reads fourteen values in the same order writeToParcel writes them, starting with type
         * and addTime and ending with score and uid; booleans are single bytes where non-zero
         * means true.
         */
        public UserInfoListBean(Parcel in) {
            type = in.readInt();
            addTime = in.readInt();
            avatar = in.readString();
            beHit = in.readByte() != 0;
            canRevenge = in.readByte() != 0;
            equipments = in.readParcelable(EquipmentsBean.class.getClassLoader());
            fightId = in.readString();
            level = in.readString();
            month = in.readString();
            nickname = in.readString();
            pow = in.readString();
            revenge = in.readByte() != 0;
            score = in.readInt();
            uid = in.readString();
        }

        public static final Creator<UserInfoListBean> CREATOR = new Creator<UserInfoListBean>() {
            @Override
            public UserInfoListBean createFromParcel(Parcel in) {
                return new UserInfoListBean(in);
            }

            @Override
            public UserInfoListBean[] newArray(int size) {
                return new UserInfoListBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeInt(this.addTime);
            dest.writeString(this.avatar);
            dest.writeByte((byte) (this.beHit ? 1 : 0));
            dest.writeByte((byte) (this.canRevenge ? 1 : 0));
            dest.writeParcelable(this.equipments, flags);
            dest.writeString(this.fightId);
            dest.writeString(this.level);
            dest.writeString(this.month);
            dest.writeString(this.nickname);
            dest.writeString(this.pow);
            dest.writeByte((byte) (this.revenge ? 1 : 0));
            dest.writeInt(this.score);
            dest.writeString(this.uid);
        }
    }

}
