/*
 * Describes one reward item as five strings: config name, icon, count, display name and message.
 * It can travel through an Android Parcel, which carries those strings in a fixed order.
 */
package com.bralefen.guard.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ArenaAwardItemBean implements Parcelable {

    /**
     * Reads the five strings in the same order writeToParcel writes them; changing the order on
     * one side without the other shifts every later field into the wrong member.
     */
    protected ArenaAwardItemBean(Parcel in) {
        configName = in.readString();
        icon = in.readString();
        message = in.readString();
        num = in.readString();
        showName = in.readString();
    }

    public static final Creator<ArenaAwardItemBean> CREATOR = new Creator<ArenaAwardItemBean>() {
        @Override
        public ArenaAwardItemBean createFromParcel(Parcel in) {
            return new ArenaAwardItemBean(in);
        }

        @Override
        public ArenaAwardItemBean[] newArray(int size) {
            return new ArenaAwardItemBean[size];
        }
    };

    public String configName;
    public String icon;
    public String num;
    public String showName;
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.configName);
        dest.writeString(this.icon);
        dest.writeString(this.message);
        dest.writeString(this.num);
        dest.writeString(this.showName);
    }
}
