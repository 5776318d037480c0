/*
 * Push message carrying an int position and a long start time, read from JSON after the base
 * fields and copied through a Parcel in that same order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushHjTaiPositionBean extends BasePushMessage {

    public PushHjTaiPositionBean() {
    }

    public int position;
    public long starttime;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Missing keys give 0 for both fields; numeric strings are converted to numbers.
        position = json.optInt("position");
        starttime = json.optLong("starttime");
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<PushHjTaiPositionBean> CREATOR = new Parcelable.Creator<PushHjTaiPositionBean>() {

        @Override
        public PushHjTaiPositionBean createFromParcel(Parcel source) {
            return new PushHjTaiPositionBean(source);
        }

        @Override
        public PushHjTaiPositionBean[] newArray(int size) {
            return new PushHjTaiPositionBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.position);
        dest.writeLong(this.starttime);
    }

    /**
     * Reads base fields first, then position as int and starttime as long, mirroring
     * writeToParcel.
     */
    protected PushHjTaiPositionBean(Parcel in) {
        super(in);
        this.position = in.readInt();
        this.starttime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
