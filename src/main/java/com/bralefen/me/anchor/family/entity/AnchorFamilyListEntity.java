/*
 * Parcelable wrapper around a list of family records. The list travels through the parcel as one
 * typed list, and each item is rebuilt by AnchorFamilyEntity.CREATOR.
 */
package com.bralefen.me.anchor.family.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AnchorFamilyListEntity implements Parcelable {

    public static final Creator<AnchorFamilyListEntity> CREATOR = new Creator<AnchorFamilyListEntity>() {
        @Override
        public AnchorFamilyListEntity createFromParcel(Parcel in) {
            return new AnchorFamilyListEntity(in);
        }

        @Override
        public AnchorFamilyListEntity[] newArray(int size) {
            return new AnchorFamilyListEntity[size];
        }
    };


    public List<AnchorFamilyEntity> list;

    protected AnchorFamilyListEntity(Parcel in) {
        // A list written as null reads back as null, not as an empty list, so callers must check
        // before iterating.
        list = in.createTypedArrayList(AnchorFamilyEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
