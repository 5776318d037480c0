/*
 * Holds a fans-group reminder chat message made of five string fields. parseExtends copies them
 * from the message JSON. The Parcel constructor and writeToParcel carry them across after the base
 * BaseChat state.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChatFansGroupRemind extends BaseChat {

    public String anchor;
    public String uid;
    public String name;
    public String headimg;
    public String text;

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        // optString gives "" for a missing key, so no field is null after parsing, and the method
        // returns true whatever the payload holds.
        anchor = jsonObject.optString("anchor");
        uid = jsonObject.optString("uid");
        name = jsonObject.optString("name");
        headimg = jsonObject.optString("headimg");
        text = jsonObject.optString("text");

        return true;
    }

    public ChatFansGroupRemind() {
    }

    public static final Parcelable.Creator<ChatFansGroupRemind> CREATOR = new Parcelable.Creator<ChatFansGroupRemind>() {
        @Override
        public ChatFansGroupRemind createFromParcel(Parcel in) {
            return new ChatFansGroupRemind(in);
        }

        @Override
        public ChatFansGroupRemind[] newArray(int size) {
            return new ChatFansGroupRemind[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor read for read: base state, then
        // anchor, uid, name, headimg, text. Swapping any pair on one side only would leave each
        // string in the wrong field.
        super.writeToParcel(dest, flags);
        dest.writeString(this.anchor);
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.headimg);
        dest.writeString(this.text);
    }

    protected ChatFansGroupRemind(Parcel in) {
        // super(in) must run first so the base class consumes its own data before these reads
        // start.
        super(in);
        this.anchor = in.readString();
        this.uid = in.readString();
        this.name = in.readString();
        this.headimg = in.readString();
        this.text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
