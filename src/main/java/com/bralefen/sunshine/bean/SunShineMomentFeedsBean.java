/*
 * Describes one position in the sunshine ranking: position, score, gap score, a user and a watch
 * count, all parcelable. Reads must follow the write order int, int, int, parcelable, int.
 * Swapping any two would silently shift values into the wrong fields.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

/**
 * 当前位置
 */
public class SunShineMomentFeedsBean implements Parcelable {

    public int pos; //当前排名
    public int score;
    public int gap_score;
    public AuchorBean user;
    public int watches;

    public SunShineMomentFeedsBean() {

    }


    protected SunShineMomentFeedsBean(Parcel in) {
        pos = in.readInt();
        score = in.readInt();
        gap_score = in.readInt();
        // The user is read with AuchorBean's class loader so its creator can be found. A null user
        // written by writeParcelable reads back as null.
        user = in.readParcelable(AuchorBean.class.getClassLoader());
        watches = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pos);
        dest.writeInt(score);
        dest.writeInt(gap_score);
        dest.writeParcelable(user, flags);
        dest.writeInt(watches);
    }

    public static final Creator<SunShineMomentFeedsBean> CREATOR = new Creator<SunShineMomentFeedsBean>() {
        @Override
        public SunShineMomentFeedsBean createFromParcel(Parcel in) {
            return new SunShineMomentFeedsBean(in);
        }

        @Override
        public SunShineMomentFeedsBean[] newArray(int size) {
            return new SunShineMomentFeedsBean[size];
        }
    };
}
