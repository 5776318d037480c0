/*
 * Wraps the author ranking list as one group hall section that can be passed in a Parcel. The list
 * is written and read as a typed list through GroupHallRankItem.CREATOR. hasData tells an empty
 * section from a filled one.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupHallRank implements GroupHallBase, Parcelable {

    public List<GroupHallRankItem> authorItems;

    public GroupHallRank() {
        super();
    }

    public boolean hasData() {
        // Returns false for both a null and an empty list.
        return authorItems != null && authorItems.size() > 0;
    }

    protected GroupHallRank(Parcel in) {
        // Reads back the single typed list written by writeToParcel; a list written as null reads
        // back as null.
        authorItems = in.createTypedArrayList(GroupHallRankItem.CREATOR);
    }

    public static final Creator<GroupHallRank> CREATOR = new Creator<GroupHallRank>() {
        @Override
        public GroupHallRank createFromParcel(Parcel in) {
            return new GroupHallRank(in);
        }

        @Override
        public GroupHallRank[] newArray(int size) {
            return new GroupHallRank[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(authorItems);
    }

    public GroupHallRank(List<GroupHallRankItem> authorItems) {
        this.authorItems = authorItems;
    }
}
