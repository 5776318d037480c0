/*
 * Carries one seat user's uid and av_flags mask from JSON into fields and across a Parcel. They
 * are written after the BaseChat fields in the order the Parcel constructor reads them, and
 * CREATOR rebuilds the object from that constructor.
 */
package com.bralefen.proom.msgbean;

import android.os.Parcel;

import com.bralefen.bean.chat.BaseChat;

import org.json.JSONObject;

/** A party-room message (type 245) with a seat user's new audio/video flags (av_flags bits: audio open 1, video open 4). */
public class ChatProomFlagBean extends BaseChat {
    public String uid;
    public int av_flags;

    public ChatProomFlagBean() {
    }

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        uid = jsonObject.optString("uid");
        // A missing or non-numeric av_flags becomes 0, so audio and video both read as closed; 5
        // (1|4) means both are open.
        av_flags = jsonObject.optInt("av_flags");
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uid);
        // Written as an int to match readInt below.
        dest.writeInt(av_flags);
    }

    protected ChatProomFlagBean(Parcel in) {
        super(in);
        uid = in.readString();
        av_flags = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatProomFlagBean> CREATOR = new Creator<ChatProomFlagBean>() {
        @Override
        public ChatProomFlagBean createFromParcel(Parcel source) {
            return new ChatProomFlagBean(source);
        }

        @Override
        public ChatProomFlagBean[] newArray(int size) {
            return new ChatProomFlagBean[size];
        }
    };
}
