/*
 * Wraps one ranked user's AuchorBean and parcels it as a single nested parcelable. The only
 * constructor takes a Parcel, so instances come from CREATOR.
 */
package com.bralefen.bossclub.task.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class RankItem implements Parcelable {

    public AuchorBean userInfo;

    protected RankItem(Parcel in) {
        // Returns null if null was written.
        userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<RankItem> CREATOR = new Creator<RankItem>() {
        @Override
        public RankItem createFromParcel(Parcel in) {
            return new RankItem(in);
        }

        @Override
        public RankItem[] newArray(int size) {
            return new RankItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
