/*
 * One entry of the ranking list: uid, score, user, watches, plus isFollowed and type, which start
 * at false and 0 from the no-arg constructor. SunShineMomentDataBean rebuilds its rank list
 * through this class's CREATOR, so this parcel layout is part of that bean's layout too. toString
 * prints every field for logging.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class SunShineMomentItemRankBean implements Parcelable {

    public String uid;
    public int score;
    public AuchorBean user;
    public int watches;

    public boolean isFollowed;
    public int type = 0;

    public SunShineMomentItemRankBean(){

    }

    @Override
    public String toString() {
        return "SunShineMomentItemRankBean{" +
                "uid='" + uid + '\'' +
                ", score=" + score +
                ", user=" + user +
                ", watches=" + watches +
                ", isFollowed=" + isFollowed +
                ", type=" + type +
                '}';
    }

    /**
     * Reads string, int, parcelable, int, byte, int, mirroring writeToParcel. Adding a field means
     * adding it at the same position in both methods.
     */
    protected SunShineMomentItemRankBean(Parcel in) {
        uid = in.readString();
        score = in.readInt();
        user = in.readParcelable(AuchorBean.class.getClassLoader());
        watches = in.readInt();
        // isFollowed is stored as a byte, 1 or 0, and restored by testing for nonzero.
        isFollowed = in.readByte() != 0;
        type = in.readInt();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeInt(score);
        dest.writeParcelable(user, flags);
        dest.writeInt(watches);
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeInt(type);
    }

    public static final Creator<SunShineMomentItemRankBean> CREATOR = new Creator<SunShineMomentItemRankBean>() {
        @Override
        public SunShineMomentItemRankBean createFromParcel(Parcel in) {
            return new SunShineMomentItemRankBean(in);
        }

        @Override
        public SunShineMomentItemRankBean[] newArray(int size) {
            return new SunShineMomentItemRankBean[size];
        }
    };
}
