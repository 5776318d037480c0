/*
 * Wraps a list of befall items as one group hall section that can be passed in a Parcel. The list
 * is written and read as a typed list through the item's CREATOR. hasData lets callers tell an
 * empty section from a filled one.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupHallBefall implements GroupHallBase, Parcelable {

    public List<GroupHallBefallItem> befallItems;

    public GroupHallBefall() {
        super();
    }

    /**
     * Returns false for both a null and an empty list.
     */
    public boolean hasData() {
        return befallItems != null && befallItems.size() > 0;
    }

    protected GroupHallBefall(Parcel in) {
        // Reads back the single typed list written by writeToParcel; a list written as null reads
        // back as null.
        befallItems = in.createTypedArrayList(GroupHallBefallItem.CREATOR);
    }

    public static final Creator<GroupHallBefall> CREATOR = new Creator<GroupHallBefall>() {
        @Override
        public GroupHallBefall createFromParcel(Parcel in) {
            return new GroupHallBefall(in);
        }

        @Override
        public GroupHallBefall[] newArray(int size) {
            return new GroupHallBefall[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(befallItems);
    }

    public GroupHallBefall(List<GroupHallBefallItem> befallItems) {
        this.befallItems = befallItems;
    }
}
