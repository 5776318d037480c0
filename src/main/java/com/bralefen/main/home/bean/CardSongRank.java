/*
 * One entry of a card's song ranking, built from a JSON object by fromJson, from explicit values,
 * or from a Parcel. Its five string fields are written and read in the same order, relateid
 * through avatar, and CardExtention uses CREATOR to rebuild whole lists of these entries.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class CardSongRank implements Parcelable {
    /**
     * Marked nullable because values passed to the five-argument constructor or read from a Parcel
     * can be null, while fromJson never leaves a field null.
     */
    @Nullable
    public String relateid;
    @Nullable
    public String uid;
    @Nullable
    public String desc;
    @Nullable
    public String nickname;
    @Nullable
    public String avatar;

    @Override
    public String toString() {
        return "CardSongRank{" +
                "relateid='" + relateid + '\'' +
                ", uid='" + uid + '\'' +
                ", desc='" + desc + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }

    /**
     * optString turns each missing key into an empty string, so a rank parsed here has no null
     * fields; an object containing none of the keys still yields an entry.
     */
    public static CardSongRank fromJson(JSONObject json) {
        CardSongRank rank = new CardSongRank();
        rank.relateid = json.optString("relateid");
        rank.uid = json.optString("uid");
        rank.desc = json.optString("desc");
        rank.nickname = json.optString("nickname");
        rank.avatar = json.optString("avatar");
        return rank;
    }

    public CardSongRank() {
    }

    public CardSongRank(String relateid, String uid, String desc, String nickname, String avatar) {
        this.relateid = relateid;
        this.uid = uid;
        this.desc = desc;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.relateid);
        dest.writeString(this.uid);
        dest.writeString(this.desc);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
    }

    /**
     * Must read in exactly the order writeToParcel writes; because all five fields are strings,
     * swapping two lines would silently move values between fields.
     */
    protected CardSongRank(Parcel in) {
        this.relateid = in.readString();
        this.uid = in.readString();
        this.desc = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
    }

    public static final Creator<CardSongRank> CREATOR = new Creator<CardSongRank>() {
        @Override
        public CardSongRank createFromParcel(Parcel source) {
            return new CardSongRank(source);
        }

        @Override
        public CardSongRank[] newArray(int size) {
            return new CardSongRank[size];
        }
    };
}
