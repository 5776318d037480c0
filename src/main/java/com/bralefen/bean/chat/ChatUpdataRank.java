/*
 * Holds one user's rank update for a room, filled either from a JSON payload or from a Parcel.
 * parseExtends copies each field with optLong or optString, so a missing key becomes 0 or an empty
 * string. writeToParcel and the Parcel constructor carry the same six fields after the superclass
 * data.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class ChatUpdataRank extends BaseChat{
    public long version;
    public long uid;
    public long roomid;
    public long rank;
    public long contribute_score;
    public String avatar;

    public ChatUpdataRank() {
    }

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            try {
                version = json.optLong("version");
                uid = json.optLong("uid");
                roomid = json.optLong("roomid");
                rank = json.optLong("rank");
                contribute_score = json.optLong("contribute_score");
                avatar = json.optString("avatar");
            } catch (Exception e) {
                LivingLog.logDebug("ChatUpdataRank", e.getLocalizedMessage());
            }
        }
        // The type argument is ignored, and true is returned even when json is null; in that case
        // the fields keep their current values.
        return true;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The write order is version, uid, avatar, roomid, rank, contribute_score, and it must match
     * the Parcel constructor exactly; if one side is reordered, every later read gets the wrong
     * value.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.version);
        dest.writeLong(this.uid);
        dest.writeString(this.avatar);
        dest.writeLong(this.roomid);
        dest.writeLong(this.rank);
        dest.writeLong(this.contribute_score);

    }

    protected ChatUpdataRank(Parcel in) {
        super(in);
        this.version = in.readLong();
        this.uid = in.readLong();
        this.avatar = in.readString();
        this.roomid = in.readLong();
        this.rank = in.readLong();
        this.contribute_score = in.readLong();
    }

    /**
     * Used by Android to rebuild single instances and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<ChatUpdataRank> CREATOR = new Parcelable.Creator<ChatUpdataRank>() {
        @Override public ChatUpdataRank createFromParcel(Parcel source) {
            return new ChatUpdataRank(source);
        }

        @Override public ChatUpdataRank[] newArray(int size) {
            return new ChatUpdataRank[size];
        }
    };

}
