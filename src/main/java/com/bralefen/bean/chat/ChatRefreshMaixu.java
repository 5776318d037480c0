/*
 * Holds a single uid from a chat message and moves it through a Parcel after the BaseChat fields.
 * parseExtends returns true even when the JSON is null, leaving uid unset.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;

import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class ChatRefreshMaixu extends BaseChat {

    public String uid;

    /**
     * Reads BaseChat's data through super before uid, matching the write order in writeToParcel.
     */
    protected ChatRefreshMaixu(Parcel in) {
        super(in);
        this.uid = in.readString();
    }

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {

        try {
            if (jsonObject != null) {
                uid = jsonObject.optString("uid");
            }
        } catch (Exception e) {
            // Failures are only logged, under the tag ChatUpdataHeat, and the method still returns
            // true.
            LivingLog.logDebug("ChatUpdataHeat", e.getLocalizedMessage());
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
    }

    public static final Creator<ChatRefreshMaixu> CREATOR = new Creator<ChatRefreshMaixu>() {

        @Override
        public ChatRefreshMaixu createFromParcel(Parcel source) {
            return new ChatRefreshMaixu(source);
        }

        @Override
        public ChatRefreshMaixu[] newArray(int size) {
            return new ChatRefreshMaixu[size];
        }
    };

    public ChatRefreshMaixu() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
