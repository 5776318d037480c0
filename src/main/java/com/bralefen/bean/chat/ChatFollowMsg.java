/*
 * Holds a follow and club-join status message for a uid and an anchor. parseExtends reads both
 * flags, defaulting each to 0, and always returns true. isFollowed and isJoined test the stored
 * ints against the constant 1. The Parcel constructor restores the same four fields in the order
 * writeToParcel wrote them.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class ChatFollowMsg extends BaseChat {

    /**
     * Both constants are 1, so the checks need an exact 1: follow = 1 makes isFollowed true, while
     * 0 or 2 makes it false.
     */
    public static final int FOLLOWED = 1;
    public static final int JOINED = 1;

    private static final String TAG = "ChatFollowMsg";

    public String uid;
    public String anchor;
    public int follow;
    public int join_club;

    public boolean isFollowed() {
        return follow == FOLLOWED;
    }

    public boolean isJoined() {
        return join_club == JOINED;
    }

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        // Logs the full payload on every parse.
        LivingLog.logInfo(TAG, "parseExtends() called with: type = [" + type + "], jsonObject = [" + jsonObject + "]");
        uid = jsonObject.optString("uid");
        anchor = jsonObject.optString("anchor");
        // The explicit default of 0 means a missing key reads as not followed and not joined.
        follow = jsonObject.optInt("follow", 0);
        join_club = jsonObject.optInt("join_club", 0);
        return true;
    }

    public ChatFollowMsg() {
    }

    public static final Parcelable.Creator<ChatFollowMsg> CREATOR = new Parcelable.Creator<ChatFollowMsg>() {
        @Override
        public ChatFollowMsg createFromParcel(Parcel source) {
            return new ChatFollowMsg(source);
        }

        @Override
        public ChatFollowMsg[] newArray(int size) {
            return new ChatFollowMsg[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two strings come before the two ints on both the write and read sides; a change to
        // the order must be made in both places.
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeString(this.anchor);
        dest.writeInt(this.follow);
        dest.writeInt(this.join_club);
    }

    protected ChatFollowMsg(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.anchor = in.readString();
        this.follow = in.readInt();
        this.join_club = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
