/*
 * A GiftModel list that can be placed in a Parcel. writeToParcel writes nothing and the Parcel
 * constructor reads nothing, so an instance created from a Parcel is an empty list.
 */
package com.bralefen.detail.gift.model.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftModel;

import java.util.ArrayList;

public class ParcelableArrayList extends ArrayList<GiftModel> implements Parcelable {
    /**
     * Fixes the Serializable id that the class inherits through ArrayList.
     */
    private static final long serialVersionUID = -8516873361351845306L;

    public ParcelableArrayList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    protected ParcelableArrayList(Parcel in) {
    }

    public static final Parcelable.Creator<ParcelableArrayList> CREATOR = new Parcelable.Creator<ParcelableArrayList>() {
        public ParcelableArrayList createFromParcel(Parcel source) {
            return new ParcelableArrayList(source);
        }

        public ParcelableArrayList[] newArray(int size) {
            return new ParcelableArrayList[size];
        }
    };

}
