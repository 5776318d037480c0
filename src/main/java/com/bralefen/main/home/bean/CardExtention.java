/*
 * Holds the optional list of song-rank entries attached to a card and carries it through a Parcel,
 * using CardSongRank's creator so the elements come back as CardSongRank objects.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CardExtention implements Parcelable{
    public List<CardSongRank> rankList;

    @Override
    public String toString() {
        return "CardExtention{" +
                "rankList=" + rankList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and comes back null from createTypedArrayList, so
        // readers must handle both a null and an empty list.
        dest.writeTypedList(rankList);
    }

    public CardExtention() {
    }

    protected CardExtention(Parcel in) {
        this.rankList = in.createTypedArrayList(CardSongRank.CREATOR);
    }

    public static final Creator<CardExtention> CREATOR = new Creator<CardExtention>() {
        @Override
        public CardExtention createFromParcel(Parcel source) {
            return new CardExtention(source);
        }

        @Override
        public CardExtention[] newArray(int size) {
            return new CardExtention[size];
        }
    };
}
