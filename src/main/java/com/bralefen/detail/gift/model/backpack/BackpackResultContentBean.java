/*
 * Wraps the list of icon entries, each holding a count, a name and an icon, that a result dialog
 * holds as its content, and carries the list through a Parcel.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BackpackResultContentBean implements Parcelable{

    public List<BackpackResultContentIconBean> item_list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element by value, so the reader needs the element class's loader
        // to recreate it.
        dest.writeList(this.item_list);
    }

    public BackpackResultContentBean() {
    }

    protected BackpackResultContentBean(Parcel in) {
        // The constructor always starts from a fresh ArrayList that readList then fills, so
        // item_list is non-null after unparceling.
        this.item_list = new ArrayList<BackpackResultContentIconBean>();
        in.readList(this.item_list, BackpackResultContentIconBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<BackpackResultContentBean> CREATOR = new Parcelable.Creator<BackpackResultContentBean>() {
        @Override
        public BackpackResultContentBean createFromParcel(Parcel source) {
            return new BackpackResultContentBean(source);
        }

        @Override
        public BackpackResultContentBean[] newArray(int size) {
            return new BackpackResultContentBean[size];
        }
    };
}
