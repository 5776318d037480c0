/*
 * Wraps a list of news items as one group hall section that can be passed in a Parcel. The list is
 * written and read as a typed list through KnightNews.CREATOR. hasData tells an empty section from
 * a filled one.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupHallNews implements GroupHallBase, Parcelable {

    public List<KnightNews> knightNewsList;

    public GroupHallNews() {
        super();
    }

    public boolean hasData() {
        // Returns false for both a null and an empty list.
        return knightNewsList != null && knightNewsList.size() > 0;
    }

    protected GroupHallNews(Parcel in) {
        // Reads back the single typed list written by writeToParcel; a list written as null reads
        // back as null.
        knightNewsList = in.createTypedArrayList(KnightNews.CREATOR);
    }

    public static final Creator<GroupHallNews> CREATOR = new Creator<GroupHallNews>() {
        @Override
        public GroupHallNews createFromParcel(Parcel in) {
            return new GroupHallNews(in);
        }

        @Override
        public GroupHallNews[] newArray(int size) {
            return new GroupHallNews[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(knightNewsList);
    }

    public GroupHallNews(List<KnightNews> knightNewsList) {
        this.knightNewsList = knightNewsList;
    }
}
