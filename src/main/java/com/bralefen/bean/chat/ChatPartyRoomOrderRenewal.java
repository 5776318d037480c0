/*
 * Captures four strings of an order-renewal chat message (guest, order id, nickname and avatar)
 * and passes them through a Parcel after the BaseChat fields.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;

import org.json.JSONObject;

public class ChatPartyRoomOrderRenewal extends BaseChat {

    public String guest;
    public String orderId;
    public String nickname;
    public String avatar;

    public ChatPartyRoomOrderRenewal() {
    }

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {

        guest = jsonObject.optString("guest");
        // The JSON key is the lower-case "orderid" while the field is orderId. optString gives an
        // empty string for an absent key, so a key missing from the message does not leave its
        // field null.
        orderId = jsonObject.optString("orderid");
        nickname = jsonObject.optString("nickname");
        avatar = jsonObject.optString("avatar");

        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(guest);
        dest.writeString(orderId);
        dest.writeString(nickname);
        dest.writeString(avatar);
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them. Reordering either side
     * shifts every value into the wrong field.
     */
    protected ChatPartyRoomOrderRenewal(Parcel in) {
        super(in);
        guest = in.readString();
        orderId = in.readString();
        nickname = in.readString();
        avatar = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatPartyRoomOrderRenewal> CREATOR = new Creator<ChatPartyRoomOrderRenewal>() {
        @Override
        public ChatPartyRoomOrderRenewal createFromParcel(Parcel source) {
            return new ChatPartyRoomOrderRenewal(source);
        }

        @Override
        public ChatPartyRoomOrderRenewal[] newArray(int size) {
            return new ChatPartyRoomOrderRenewal[size];
        }
    };
}
