/*
 * Reads a compatibility-check payload from a nested compat object. It first takes key, exists, v,
 * callfreq and time, then data.version, then the combineSn strings for android, ios, sn, channel
 * and usign. A missing level stops the descent and leaves deeper fields untouched, and
 * parseExtends always returns true. All fields follow the base data in the Parcel, including
 * compat, which parsing never sets.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 兼容性检测
 */

public class ChatCompatBean extends BaseChat {
    public String key;
    public boolean exists;
    public int v;
    public int callfreq;
    /**
     * These time and version fields hide the BaseChat fields of the same names, so parsing fills
     * this class's copies and the base values stay as they were.
     */
    public long time;
    public long version;
    public String android;
    public String ios;
    public String sn;
    public String channel;
    public String usign;
    public String compat;

    @Override
    public boolean parseExtends(int action, JSONObject jsonObj) {
        // Descends compat, then data, then data, then combineSn. For example,
        // {"compat":{"data":{"version":3,"data":{"combineSn":{"sn":"x"}}}}} sets version 3 and sn
        // x. Any exception is printed and true is still returned.
        try {
            if (jsonObj != null) {
                JSONObject compatJson = jsonObj.optJSONObject("compat");
                if (compatJson != null) {
                    key = compatJson.optString("key");
                    exists = compatJson.optBoolean("exists");
                    v = compatJson.optInt("v");
                    callfreq = compatJson.optInt("callfreq");
                    time = compatJson.optLong("time");

                    JSONObject dataJson = compatJson.optJSONObject("data");
                    if (dataJson != null) {
                        version = dataJson.optLong("version");
                        JSONObject data = dataJson.optJSONObject("data");
                        if (data != null) {
                            JSONObject combineSn = data.optJSONObject("combineSn");
                            if (combineSn != null) {
                                android = combineSn.optString("android");
                                ios = combineSn.optString("ios");
                                sn = combineSn.optString("sn");
                                channel = combineSn.optString("channel");
                                usign = combineSn.optString("usign");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static final Parcelable.Creator<ChatCompatBean> CREATOR = new Parcelable.Creator<ChatCompatBean>() {
        @Override
        public ChatCompatBean createFromParcel(Parcel source) {
            return new ChatCompatBean(source);
        }

        @Override
        public ChatCompatBean[] newArray(int size) {
            return new ChatCompatBean[size];
        }
    };

    public ChatCompatBean() {
    }

    protected ChatCompatBean(Parcel in) {
        super(in);
        this.key = in.readString();
        // exists is stored as one byte, 1 for true and 0 for false, matching the writeByte call
        // below.
        this.exists = in.readByte() != 0;
        this.v = in.readInt();
        this.callfreq = in.readInt();
        this.time = in.readLong();
        this.version = in.readLong();
        // Read order must match the write below.
        this.android = in.readString();
        this.ios = in.readString();
        this.sn = in.readString();
        this.channel = in.readString();
        this.usign = in.readString();
        this.compat = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base data goes first so the Parcel constructor can call super(in) before reading these
        // fields. Adding or reordering a field here needs the same change in that constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.key);
        dest.writeByte(this.exists ? (byte) 1 : (byte) 0);
        dest.writeInt(this.v);
        dest.writeInt(this.callfreq);
        dest.writeLong(this.time);
        dest.writeLong(this.version);
        dest.writeString(this.android);
        dest.writeString(this.ios);
        dest.writeString(this.sn);
        dest.writeString(this.channel);
        dest.writeString(this.usign);
        dest.writeString(this.compat);
    }
}
