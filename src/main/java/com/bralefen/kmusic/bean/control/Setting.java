/*
 * Holds one integer flag that can be built from a JSON object or passed through a Parcel,
 * defaulting to 1 when absent.
 */
package com.bralefen.kmusic.bean.control;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Setting implements Parcelable{
    public int switch_allow = 1;

    public Setting() {}

    /**
     * A null object gives null. A missing or non-numeric key keeps 1 through optInt, so {} gives 1
     * and {"switch_allow":0} gives 0.
     */
    public static Setting fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Setting setting = new Setting();
        setting.switch_allow = json.optInt("switch_allow", 1);
        return setting;
    }

    public static final Creator<Setting> CREATOR = new Creator<Setting>() {
        public Setting createFromParcel(Parcel source) {
            return new Setting(source);
        }

        public Setting[] newArray(int size) {
            return new Setting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.switch_allow);
    }

    /**
     * Reads the single int that writeToParcel writes.
     */
    protected Setting(Parcel in) {
        this.switch_allow = in.readInt();
    }
}
