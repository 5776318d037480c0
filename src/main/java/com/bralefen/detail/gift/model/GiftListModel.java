/*
 * Wraps a gift list response: the gift entries plus a total count and a version, both kept as
 * strings. Parceling first hands the base `BaseBean` state to the superclass and then appends this
 * class's three fields.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GiftListModel extends BaseBean {

    public List<GiftModel> gift_list;
    public String totalnum;
    public String version;

    @Override
    public String toString() {
        return "GiftListModel{" +
                "totalnum='" + totalnum + '\'' +
                ", version='" + version + '\'' +
                ", gift_list=" + gift_list +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, and `super(in)` in the `Parcel` constructor reads first.
        // Keep these two calls paired at the start of each method.
        super.writeToParcel(dest, flags);
        dest.writeString(this.totalnum);
        dest.writeString(this.version);
        dest.writeTypedList(this.gift_list);
    }

    public GiftListModel() {
    }

    /**
     * After the base state it reads totalnum, version, then the gift list, matching
     * `writeToParcel`. Each gift is rebuilt through `GiftModel.CREATOR`.
     */
    protected GiftListModel(Parcel in) {
        super(in);
        this.totalnum = in.readString();
        this.version = in.readString();
        this.gift_list = in.createTypedArrayList(GiftModel.CREATOR);
    }

    public static final Parcelable.Creator<GiftListModel> CREATOR = new Parcelable.Creator<GiftListModel>() {
        @Override
        public GiftListModel createFromParcel(Parcel source) {
            return new GiftListModel(source);
        }

        @Override
        public GiftListModel[] newArray(int size) {
            return new GiftListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
