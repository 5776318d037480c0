/*
 * Describes one voice clip by URL and duration, plus display state: showDuration, isPlaying and
 * changeState. fromJSON starts showDuration equal to duration, while only url and duration travel
 * through a Parcel.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VoiceInfo implements Parcelable {

    public String url;
    public long duration;
    public long showDuration;
    public boolean isPlaying = false;
    /**
     * Holds one of the STATE_CHANGE constants below and starts as TEXT_STATE_CHANGE, which is 0.
     */
    public int changeState = 0;

    public static final int TEXT_STATE_CHANGE=0;//状态改变
    public static final int ANIMATION_STATE_CHANGE=1;
    public static final int ALL_STATE_CHANGE=2;
    public static final int PRAISE_STATE_CHANGE=3;

    public VoiceInfo() {
    }

    public static VoiceInfo fromJSON(JSONObject jsonObject) {
        if(jsonObject == null)
            return null;

        VoiceInfo info = new VoiceInfo();
        info.duration = jsonObject.optLong("duration");
        info.url = jsonObject.optString("url");
        // Example: a clip with duration 30 starts with showDuration 30; setShowDuration can later
        // change the shown value without touching duration.
        info.showDuration = info.duration;
        return info;
    }

    public long getShowDuration() {
        return showDuration;
    }

    public void setShowDuration(long showDuration) {
        this.showDuration = showDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.duration);
        dest.writeString(this.url);
    }

    protected VoiceInfo(Parcel in) {
        // Reads in the order writeToParcel writes; showDuration, isPlaying and changeState keep
        // their field defaults, so showDuration is 0 here.
        this.duration = in.readLong();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<VoiceInfo> CREATOR = new Parcelable.Creator<VoiceInfo>() {
        @Override
        public VoiceInfo createFromParcel(Parcel source) {
            return new VoiceInfo(source);
        }

        @Override
        public VoiceInfo[] newArray(int size) {
            return new VoiceInfo[size];
        }
    };
}
