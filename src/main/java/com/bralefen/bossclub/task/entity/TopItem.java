/*
 * Holds a list of RankItem entries, parcels it as a typed list and reads it back through
 * RankItem.CREATOR. Like RankItem, its only constructor takes a Parcel.
 */
package com.bralefen.bossclub.task.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopItem implements Parcelable {

    public List<RankItem> rankInfo;

    protected TopItem(Parcel in) {
        // A null list round-trips as null.
        rankInfo = in.createTypedArrayList(RankItem.CREATOR);
    }

    public static final Creator<TopItem> CREATOR = new Creator<TopItem>() {
        @Override
        public TopItem createFromParcel(Parcel in) {
            return new TopItem(in);
        }

        @Override
        public TopItem[] newArray(int size) {
            return new TopItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(rankInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
