/*
 * Holds one page of an arena ranking: the fields more, count, offset and tid, the ranked entries
 * and the viewer's own entry. MyInfoBean carries the viewer's score, rank, reward status and
 * display flags. It can be passed through an Android Parcel together with its nested AnimPlatform
 * effect.
 */
package com.bralefen.guard.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.guard.dialog.bean.AnimPlatform;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class ArenaHomeBean extends BaseBean {

    public boolean more;
    public int count;
    public int offset;
    public String tid;
    public MyInfoBean myInfo;
    public List<ArenaRankListBean> list;

    public static class MyInfoBean implements Parcelable{

        /**
         * Reads thirteen values in the same order writeToParcel writes them, from amount through
         * rewardShowText; each boolean is one byte, and any non-zero byte becomes true.
         */
        protected MyInfoBean(Parcel in) {
            amount = in.readLong();
            buttonEffect = in.readParcelable(AnimPlatform.class.getClassLoader());
            offSeason = in.readByte() != 0;
            level = in.readInt();
            periodEndTime = in.readLong();
            pow = in.readString();
            rank = in.readString();
            rewardStatus = in.readInt();
            score = in.readString();
            showBeanIcon = in.readByte() != 0;
            showBubble = in.readByte() != 0;
            ruleUrl = in.readString();
            rewardShowText = in.readString();
        }

        public static final Creator<MyInfoBean> CREATOR = new Creator<MyInfoBean>() {
            @Override
            public MyInfoBean createFromParcel(Parcel in) {
                return new MyInfoBean(in);
            }

            @Override
            public MyInfoBean[] newArray(int size) {
                return new MyInfoBean[size];
            }
        };

        public boolean inRank;
        /**
         * 我的真气
         */
        public long amount;
        /**
         * Button animation effect, parcelled as a nested Parcelable and read back with
         * AnimPlatform's class loader; a null value comes back as null.
         */
        public AnimPlatform buttonEffect;
        public boolean offSeason;
        public int level;
        /**
         * 宝脉榜结束时间
         */
        public long periodEndTime;
        /**
         * 拳击力
         */
        public String pow;
        /**
         * rank=-1 我没登上榜单
         */
        public String rank;
        //status: 1，已领取， 0，去领取， -1，领取
        public int rewardStatus;
        public String score;
        public boolean showBeanIcon;
        public boolean showBubble;
        public String ruleUrl;
        public String rewardShowText;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.amount);
            dest.writeParcelable(this.buttonEffect, flags);
            // Encodes offSeason as the byte 1 or 0, and the constructor maps it back with a
            // non-zero test; showBeanIcon and showBubble below use the same scheme.
            dest.writeByte((byte) (this.offSeason ? 1 : 0));
            dest.writeInt(this.level);
            dest.writeLong(this.periodEndTime);
            dest.writeString(this.pow);
            dest.writeString(this.rank);
            dest.writeInt(this.rewardStatus);
            dest.writeString(this.score);
            dest.writeByte((byte) (this.showBeanIcon ? 1 : 0));
            dest.writeByte((byte) (this.showBubble ? 1 : 0));
            dest.writeString(this.ruleUrl);
            dest.writeString(this.rewardShowText);
        }
    }

}
