/*
 * Bundles a use result, a use request and an item into one Parcelable so the three travel
 * together, each nested through its own Parcelable form.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

public class BackpackResultVerifyBean implements Parcelable {

    public BackpackResultData backpackResultData;
    public BackpackUseBean backpackUseBean;
    public BackpackItem backpackItem;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the three may be null; writeParcelable records the null and the constructor then
        // reads back null.
        dest.writeParcelable(this.backpackResultData, flags);
        dest.writeParcelable(this.backpackUseBean, flags);
        dest.writeParcelable(this.backpackItem, flags);
    }

    public BackpackResultVerifyBean() {
    }

    /**
     * Reads in the same order as written: result, then request, then item.
     */
    protected BackpackResultVerifyBean(Parcel in) {
        this.backpackResultData = in.readParcelable(BackpackResultData.class.getClassLoader());
        this.backpackUseBean = in.readParcelable(BackpackUseBean.class.getClassLoader());
        this.backpackItem = in.readParcelable(BackpackItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<BackpackResultVerifyBean> CREATOR = new Parcelable.Creator<BackpackResultVerifyBean>() {
        @Override
        public BackpackResultVerifyBean createFromParcel(Parcel source) {
            return new BackpackResultVerifyBean(source);
        }

        @Override
        public BackpackResultVerifyBean[] newArray(int size) {
            return new BackpackResultVerifyBean[size];
        }
    };
}
