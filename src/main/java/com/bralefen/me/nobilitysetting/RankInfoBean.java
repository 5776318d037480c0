/*
 * Describes one ranking entry: user id, score, hide flag, follow state and profile. It supports
 * Parcel transfer, writing and reading in the order uid, score, is_hide, isFollowed, user, and the
 * two methods must stay in step.
 */
package com.bralefen.me.nobilitysetting;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class RankInfoBean implements Parcelable {
    /**
     * is_hide : {"is_hide":0}
     * score : 37592
     */

    public int is_hide;
    public int score;
    public String uid;
    public AuchorBean user;
    public boolean isFollowed;

    public RankInfoBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeInt(this.score);
        dest.writeInt(this.is_hide);
        // isFollowed is carried as a byte, 1 for true and 0 for false.
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.user, flags);
    }

    protected RankInfoBean(Parcel in) {
        this.uid = in.readString();
        this.score = in.readInt();
        this.is_hide = in.readInt();
        this.isFollowed = in.readByte() != 0;
        // The nested user is read with AuchorBean's class loader so it can be rebuilt, and it
        // comes back null if null was written.
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<RankInfoBean> CREATOR = new Creator<RankInfoBean>() {
        @Override
        public RankInfoBean createFromParcel(Parcel source) {
            return new RankInfoBean(source);
        }

        @Override
        public RankInfoBean[] newArray(int size) {
            return new RankInfoBean[size];
        }
    };
}
