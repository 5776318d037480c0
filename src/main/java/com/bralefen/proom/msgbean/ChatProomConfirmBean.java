/*
 * Carries a confirm message's uid and link_id from JSON into fields, then across a Parcel:
 * writeToParcel appends them after the BaseChat fields, and the Parcel constructor reads them back
 * in that same order. CREATOR uses that constructor to rebuild the object.
 */
package com.bralefen.proom.msgbean;

import android.os.Parcel;

import com.bralefen.bean.chat.BaseChat;

import org.json.JSONObject;

/** A party-room message (type 241) asking the linked user to confirm the link: whose link and which. */
public class ChatProomConfirmBean extends BaseChat {
    public String uid;
    public String link_id;

    public ChatProomConfirmBean() {
    }

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {
        // A null object reports failure and leaves both fields untouched; a missing key becomes an
        // empty string, not null.
        if (jsonObject == null) {
            return false;
        }
        uid = jsonObject.optString("uid");
        link_id = jsonObject.optString("link_id");
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uid);
        dest.writeString(link_id);
    }

    protected ChatProomConfirmBean(Parcel in) {
        // Base fields are read first to match the write order.
        super(in);
        uid = in.readString();
        link_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatProomConfirmBean> CREATOR = new Creator<ChatProomConfirmBean>() {
        @Override
        public ChatProomConfirmBean createFromParcel(Parcel source) {
            return new ChatProomConfirmBean(source);
        }

        @Override
        public ChatProomConfirmBean[] newArray(int size) {
            return new ChatProomConfirmBean[size];
        }
    };
}
