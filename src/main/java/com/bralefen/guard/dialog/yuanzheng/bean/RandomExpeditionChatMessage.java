/*
 * Mutable message record filled either from a JSON object through parse or from a Parcel, and
 * written back to a Parcel for passing between Android components. The JSON path and the Parcel
 * path set the same six public fields. writeToParcel and the Parcel constructor must keep one
 * field order. CREATOR lets Android rebuild instances from that layout.
 */
package com.bralefen.guard.dialog.yuanzheng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomExpeditionChatMessage implements Parcelable {
    public int level;
    public int invadeNum;
    public boolean invadeEnd;
    public String message;
    public String time;
    public String timestamp;

    public RandomExpeditionChatMessage() {

    }

    /**
     * A null argument leaves every field unchanged. Otherwise each key must be present with a
     * matching type, or the getter throws JSONException, possibly after earlier fields were
     * already overwritten.
     */
    public void parse(JSONObject jSONObject) throws JSONException {
        if (jSONObject == null)
            return;
        this.level = jSONObject.getInt("level");
        this.invadeNum = jSONObject.getInt("invadeNum");
        this.invadeEnd = jSONObject.getBoolean("invadeEnd");
        this.message = jSONObject.getString("message");
        this.time = jSONObject.getString("time");
        this.timestamp = jSONObject.getString("timestamp");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeInt(this.invadeNum);
        // The flag is stored as a single byte, 1 or 0, and the constructor treats any nonzero byte
        // as true.
        dest.writeByte(this.invadeEnd ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        dest.writeString(this.time);
        dest.writeString(this.timestamp);
    }

    /**
     * Reads the six fields in exactly the order writeToParcel wrote them; reordering either side
     * shifts every later read.
     */
    public RandomExpeditionChatMessage(Parcel in) {
        this.level = in.readInt();
        this.invadeNum = in.readInt();
        this.invadeEnd = in.readByte() != 0;
        this.message = in.readString();
        this.time = in.readString();
        this.timestamp = in.readString();
    }

    public static final Parcelable.Creator<RandomExpeditionChatMessage> CREATOR = new Parcelable.Creator<RandomExpeditionChatMessage>() {
        @Override
        public RandomExpeditionChatMessage createFromParcel(Parcel source) {
            return new RandomExpeditionChatMessage(source);
        }

        @Override
        public RandomExpeditionChatMessage[] newArray(int size) {
            return new RandomExpeditionChatMessage[size];
        }
    };
}
