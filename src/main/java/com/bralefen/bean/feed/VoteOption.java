package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One choice of a vote: its id and text, the votes it got (num, and percent of all votes) and
 * whether this user voted for it (voted, from the server) or has it picked on screen (isSelected).
 */
public class VoteOption implements Parcelable {
    public Integer id;
    public String text;
    public int num;
    public int percent;
    public boolean voted;
    public boolean isSelected;

    public VoteOption() {
    }

    /** Null for a null entry. */
    public static VoteOption fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        VoteOption option = new VoteOption();
        option.id = json.optInt("id");
        option.text = json.optString("text");
        option.num = json.optInt("num");
        option.percent = json.optInt("percent");
        option.voted = json.optBoolean("voted");
        return option;
    }

    public String getText() {
        return text;
    }

    protected VoteOption(Parcel in) {
        id = in.readInt();
        text = in.readString();
        num = in.readInt();
        percent = in.readInt();
        voted = in.readByte() != 0;
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id == null ? 0 : id);
        dest.writeString(text);
        dest.writeInt(num);
        dest.writeInt(percent);
        dest.writeByte(voted ? (byte) 1 : (byte) 0);
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VoteOption> CREATOR = new Parcelable.Creator<VoteOption>() {
        @Override
        public VoteOption createFromParcel(Parcel source) {
            return new VoteOption(source);
        }

        @Override
        public VoteOption[] newArray(int size) {
            return new VoteOption[size];
        }
    };
}
