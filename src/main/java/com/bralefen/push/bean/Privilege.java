package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Privilege entry, parsed from JSON elsewhere. It is parceled as name and then icon.
 */
public class Privilege implements Parcelable {
    public String name;
    public String icon;

    protected Privilege(Parcel in) {
        this.name = in.readString();
        this.icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Privilege> CREATOR = new Creator<Privilege>() {
        @Override
        public Privilege createFromParcel(Parcel source) {
            return new Privilege(source);
        }

        @Override
        public Privilege[] newArray(int size) {
            return new Privilege[size];
        }
    };
}
