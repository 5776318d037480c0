/*
 * Carries a rank number and a user id, and can be passed as a Parcelable. writeToParcel writes
 * rank then uid, and the Parcel constructor reads them back in that same order, so the two must be
 * changed together.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 排名事件bean
 */
public class SunMomentRankEventBean implements Parcelable {

    public int rank;
    public String uid;

    public SunMomentRankEventBean() {

    }



    protected SunMomentRankEventBean(Parcel in) {
        rank = in.readInt();
        uid = in.readString();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rank);
        dest.writeString(uid);
    }

    public static final Creator<SunMomentRankEventBean> CREATOR = new Creator<SunMomentRankEventBean>() {
        @Override
        public SunMomentRankEventBean createFromParcel(Parcel in) {
            return new SunMomentRankEventBean(in);
        }

        @Override
        public SunMomentRankEventBean[] newArray(int size) {
            return new SunMomentRankEventBean[size];
        }
    };
}
