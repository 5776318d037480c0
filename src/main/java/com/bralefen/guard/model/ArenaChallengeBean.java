/*
 * Carries a challenge list response: the viewer's coupon and free revenge counts, an amount, and a
 * list of opponents. Each opponent is a UserInfoListBean that can be passed through an Android
 * Parcel, including its nested EquipmentsBean.
 */
package com.bralefen.guard.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.equipments.EquipmentsBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class ArenaChallengeBean extends BaseBean {
    //我的抵用券数量
    public int couponNum;
    //免费复仇次数
    public int freeFightNum;
    //复仇消耗书
    public int amount;
    //用户等列表
    public List<UserInfoListBean> userInfoList;

    public static class UserInfoListBean implements Parcelable{

        /**
         * Reads fields in exactly the order writeToParcel writes them, avatar first and uid last;
         * equipments is rebuilt with EquipmentsBean's class loader so its Parcelable creator can
         * be found.
         */
        protected UserInfoListBean(Parcel in) {
            avatar = in.readString();
            equipments = in.readParcelable(EquipmentsBean.class.getClassLoader());
            level = in.readInt();
            nickname = in.readString();
            pow = in.readString();
            score = in.readString();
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

        //头像
        public String avatar;
        //装饰品
        public EquipmentsBean equipments;
        //等级
        public int level;
        //昵称
        public String nickname;
        /**
         * 拳击力
         */
        public String pow;
        public String score;
        public String uid;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.avatar);
            // Writes equipments as a nested Parcelable at the same position the constructor reads
            // it, so the fields after it stay aligned; a null value is written as a marker and
            // read back as null.
            dest.writeParcelable(this.equipments, flags);
            dest.writeInt(this.level);
            dest.writeString(this.nickname);
            dest.writeString(this.pow);
            dest.writeString(this.score);
            dest.writeString(this.uid);
        }
    }

}
