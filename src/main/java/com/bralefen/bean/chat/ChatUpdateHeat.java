/*
 * Carries a room's current and highest heat values, read from a JSON payload or copied through a
 * Parcel; a missing key becomes 0 through optLong.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

/**
 * 热度值变更socket
 */
public class ChatUpdateHeat extends BaseChat{
    public long current_heat;
    public long highest_heat;

    public ChatUpdateHeat() {
    }


    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            try {
                current_heat = json.optLong("current_heat");
                highest_heat = json.optLong("highest_heat");
            } catch (Exception e) {
                LivingLog.logDebug("ChatUpdataHeat", e.getLocalizedMessage());
            }
        }
        // Returns true for every type, and also when json is null, which leaves both values
        // unchanged.
        return true;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The superclass data is written first, then current_heat and highest_heat, in the same order
     * the Parcel constructor reads them back.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.current_heat);
        dest.writeLong(this.highest_heat);
    }

    protected ChatUpdateHeat(Parcel in) {
        super(in);
        this.current_heat = in.readLong();
        this.highest_heat = in.readLong();
    }

    /**
     * Lets Parcel readers create single instances and arrays of this type.
     */
    public static final Parcelable.Creator<ChatUpdateHeat> CREATOR = new Parcelable.Creator<ChatUpdateHeat>() {
        @Override public ChatUpdateHeat createFromParcel(Parcel source) {
            return new ChatUpdateHeat(source);
        }

        @Override public ChatUpdateHeat[] newArray(int size) {
            return new ChatUpdateHeat[size];
        }
    };
}
