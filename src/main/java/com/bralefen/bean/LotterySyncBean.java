/*
 * Parcels a marker object with no fields: writing and reading touch no data, so a parcelled
 * instance carries nothing but its class.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The room's "lottery_v2" sync message; it only tells the room that its lottery changed.
 */
public class LotterySyncBean implements Parcelable {

    public LotterySyncBean() {
    }

    /**
     * Nothing is read here because writeToParcel writes nothing; any field added later must be
     * written and read in the same order in both.
     */
    protected LotterySyncBean(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LotterySyncBean> CREATOR = new Parcelable.Creator<LotterySyncBean>() {
        @Override
        public LotterySyncBean createFromParcel(Parcel source) {
            return new LotterySyncBean(source);
        }

        @Override
        public LotterySyncBean[] newArray(int size) {
            return new LotterySyncBean[size];
        }
    };
}
