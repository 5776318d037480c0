/*
 * Holds a channel and two signature strings read from JSON. Its two getters each prefer one
 * signature and fall back to the other when the preferred one is empty. The fields pass through a
 * Parcel in the order channel, usign, usign_ext.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class Relay implements Parcelable {
    public String channel;
    private String usign;
    private String usign_ext;

    public Relay() {
    }

    /**
     * Returns null for a null object; missing keys become "" through optString.
     */
    public static Relay fromJSON(JSONObject jsonObject){
        if(jsonObject==null){
            return null;
        }
        Relay e= new Relay();
        e.channel =jsonObject.optString("channel");
        e.usign =jsonObject.optString("usign");
        e.usign_ext =jsonObject.optString("usign_ext");
        return e;
    }

    /**拿直播包的usign*/
    public String getMixUsign() {
        // TextUtils.isEmpty treats null and "" alike. For example, usign "" with usign_ext "b"
        // returns "b", and if both are empty the second value is returned as it is.
        if(TextUtils.isEmpty(usign)) {
            return usign_ext;
        }
        return usign;
    }

    /**拿中继包的usign*/
    public String getUsign() {
        // This is the mirror of getMixUsign: usign_ext wins when it is non-empty, so usign "a"
        // with usign_ext "b" returns "b".
        if(TextUtils.isEmpty(usign_ext)) {
            return usign;
        }
        return usign_ext;
    }

    public void setUsign(String usign) {
        this.usign = usign;
    }

    public void setUsign_ext(String usign_ext) {
        this.usign_ext = usign_ext;
    }

    /**
     * Reads in the same order writeToParcel writes: channel, usign, usign_ext.
     */
    protected Relay(Parcel in) {
        channel = in.readString();
        usign = in.readString();
        usign_ext = in.readString();
    }

    public static final Creator<Relay> CREATOR = new Creator<Relay>() {
        @Override
        public Relay createFromParcel(Parcel in) {
            return new Relay(in);
        }

        @Override
        public Relay[] newArray(int size) {
            return new Relay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeString(usign);
        dest.writeString(usign_ext);
    }

    @Override
    public String toString() {
        // Prints both raw signature fields rather than the values the getters would choose.
        return "Relay{" +
                "channel='" + channel + '\'' +
                ", usign='" + usign + '\'' +
                ", usign_ext='" + usign_ext + '\'' +
                '}';
    }
}
