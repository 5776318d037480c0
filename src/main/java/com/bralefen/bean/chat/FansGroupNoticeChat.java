/*
 * A text chat item that also carries an avatar string. Its parse hook reads nothing from JSON, so
 * avatar is filled only through setAvatar or when the item is restored from a Parcel.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FansGroupNoticeChat extends BaseChatText {
    private String avatar;
    public FansGroupNoticeChat() {
    }

    @Override
    protected boolean parse(JSONObject data) {
        // Returns false for every payload, and no field is taken from data.
        return false;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * avatar goes after the superclass data, in the position where the Parcel constructor reads it
     * back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.avatar);
    }

    protected FansGroupNoticeChat(Parcel in) {
        super(in);
        this.avatar = in.readString();
    }

    public static final Parcelable.Creator<FansGroupNoticeChat> CREATOR = new Parcelable.Creator<FansGroupNoticeChat>() {
        @Override
        public FansGroupNoticeChat createFromParcel(Parcel source) {
            return new FansGroupNoticeChat(source);
        }

        @Override
        public FansGroupNoticeChat[] newArray(int size) {
            return new FansGroupNoticeChat[size];
        }
    };
}
