/*
 * Carries one record_video flag from a chat message and parcels it after the BaseChat fields. The
 * flag stays false when the JSON is null or the key is absent, and parsing returns true in both
 * cases.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;

import org.json.JSONObject;

public class ChatRecordVideoState extends BaseChat {

    public boolean record_video;

    public ChatRecordVideoState() {
    }

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {
        if (jsonObject != null) {
            record_video = jsonObject.optBoolean("record_video");
        }
        return true;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag is stored as a single byte, 1 or 0, and the Parcel constructor reads any
        // non-zero byte as true.
        dest.writeByte(this.record_video ? (byte) 1 : (byte) 0);
    }

    protected ChatRecordVideoState(Parcel in) {
        super(in);
        this.record_video = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatRecordVideoState> CREATOR = new Creator<ChatRecordVideoState>() {

        @Override
        public ChatRecordVideoState createFromParcel(Parcel source) {
            return new ChatRecordVideoState(source);
        }

        @Override
        public ChatRecordVideoState[] newArray(int size) {
            return new ChatRecordVideoState[size];
        }
    };
}
