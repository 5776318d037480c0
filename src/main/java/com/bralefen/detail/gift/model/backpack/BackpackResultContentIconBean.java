/*
 * Represents one entry of a result content list: a count, a name and an icon string, carried
 * through a Parcel.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

public class BackpackResultContentIconBean implements Parcelable{

    public int num;
    public String name;
    public String icon;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as int, string, string; the Parcel constructor reads them back in that same
        // order, so the two methods must change together.
        dest.writeInt(this.num);
        dest.writeString(this.name);
        dest.writeString(this.icon);
    }

    public BackpackResultContentIconBean() {
    }

    protected BackpackResultContentIconBean(Parcel in) {
        this.num = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
    }

    public static final Parcelable.Creator<BackpackResultContentIconBean> CREATOR = new Parcelable.Creator<BackpackResultContentIconBean>() {
        @Override
        public BackpackResultContentIconBean createFromParcel(Parcel source) {
            return new BackpackResultContentIconBean(source);
        }

        @Override
        public BackpackResultContentIconBean[] newArray(int size) {
            return new BackpackResultContentIconBean[size];
        }
    };
}
