/*
 * Carries a seat-link message's four strings from JSON into fields and across a Parcel.
 * writeToParcel appends them after the BaseChat fields, and the Parcel constructor reads them back
 * in the same order for CREATOR.
 */
package com.bralefen.proom.msgbean;

import android.os.Parcel;

import com.bralefen.bean.chat.BaseChat;

import org.json.JSONObject;

/** A party-room seat link message (types 238 quit, 239 accepted, 240 refreshed, 243 ended): whose link, which link and seat, and the stream number. */
public class ChatProomMsgBean extends BaseChat {
    public String uid;
    public String link_id;
    public String seat;
    public String sn;

    public ChatProomMsgBean() {
    }

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {
        // A null object reports failure and keeps the old values; any missing key becomes an empty
        // string.
        if (jsonObject == null) {
            return false;
        }
        uid = jsonObject.optString("uid");
        link_id = jsonObject.optString("link_id");
        // seat and sn stay strings even when the JSON holds numbers, since optString converts
        // them.
        seat = jsonObject.optString("seat");
        sn = jsonObject.optString("sn");
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uid);
        dest.writeString(link_id);
        dest.writeString(seat);
        dest.writeString(sn);
    }

    protected ChatProomMsgBean(Parcel in) {
        super(in);
        // These reads must stay in write order; because all four are strings, a swap would
        // silently exchange values.
        uid = in.readString();
        link_id = in.readString();
        seat = in.readString();
        sn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatProomMsgBean> CREATOR = new Creator<ChatProomMsgBean>() {
        @Override
        public ChatProomMsgBean createFromParcel(Parcel source) {
            return new ChatProomMsgBean(source);
        }

        @Override
        public ChatProomMsgBean[] newArray(int size) {
            return new ChatProomMsgBean[size];
        }
    };
}
