/*
 * Holds a fans-group sign-in reminder chat message: uid, anchor and an optional Disturb object
 * with a mode and an expiry. parseExtends fills them from the message JSON and always returns
 * true. writeToParcel and the Parcel constructor carry the same fields, in the same order, after
 * the base state.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChatFansGroupSignRemind extends BaseChat {

    public String uid;
    public String anchor;
    public Disturb disturb;


    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        uid = jsonObject.optString("uid");
        anchor = jsonObject.optString("anchor");
        // disturb stays null when the key is absent; when present, a missing "mode" gives "" and a
        // missing "expire" gives 0.
        JSONObject disturbObject = jsonObject.optJSONObject("disturb");
        if (disturbObject != null) {
            disturb = new Disturb();
            try {
                disturb.mode = disturbObject.optString("mode");
                disturb.expire = disturbObject.optLong("expire");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeString(this.anchor);
        // writeParcelable records a null disturb as null, and readParcelable gives null back, so
        // an absent disturb stays absent after the round trip.
        dest.writeParcelable(this.disturb, flags);
    }

    protected ChatFansGroupSignRemind(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.anchor = in.readString();
        // The Disturb class loader resolves the class name that writeParcelable stored, which must
        // come after the two strings to keep positions aligned.
        this.disturb = in.readParcelable(Disturb.class.getClassLoader());
    }

    public ChatFansGroupSignRemind() {
    }

    public static final Parcelable.Creator<ChatFansGroupSignRemind> CREATOR = new Parcelable.Creator<ChatFansGroupSignRemind>() {
        @Override
        public ChatFansGroupSignRemind createFromParcel(Parcel source) {
            return new ChatFansGroupSignRemind(source);
        }

        @Override
        public ChatFansGroupSignRemind[] newArray(int size) {
            return new ChatFansGroupSignRemind[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
