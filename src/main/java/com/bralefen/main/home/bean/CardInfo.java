/*
 * Describes one home-page card that can be filled from a JSON object by fromJson and passed
 * between components as a Parcel. fromJson reads each string key and the type, then hands the same
 * JSON to parseExtention, which builds the nested CardExtention and its CardSongRank list only
 * when an "extends" object is present. writeToParcel and the Parcel constructor share one field
 * order, because Parcel data carries no field names. getTest builds placeholder cards with fixed
 * values.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardInfo implements Parcelable {
    public String title;

    public String image;

    public String target;

    public String button_img;

    public String button_url;

    public String banner_text;

    public String short_label;

    public String button_text;

    public String position;

    public String ad_param;

    public String tjdot;

    public String missinType;

    public static final int CARD_TYPE_IMAGE = 1;

    public static final int CARD_TYPE_SONG_RANK = 2;

    /**
     * Starts as CARD_TYPE_IMAGE; fromJson replaces it from the "type" key, and optInt falls back
     * to the same value when the key is missing or not a number.
     */
    public int type = CARD_TYPE_IMAGE;

    /**
     * The JSON key is "extends", a Java keyword, so the Gson annotation maps that key onto this
     * field; fromJson reaches the same key by hand in parseExtention.
     */
    @SerializedName("extends")
    public CardExtention extention;

    /**
     * Missing string keys become empty strings, not null, because optString returns an empty
     * string when the key is absent.
     */
    public static CardInfo fromJson(JSONObject json) {
        CardInfo info = new CardInfo();
        info.title = json.optString("title");
        info.image = json.optString("image");
        info.target = json.optString("target");
        info.button_img = json.optString("button_img");
        info.button_url = json.optString("button_url");
        info.banner_text = json.optString("banner_text");
        info.short_label = json.optString("short_label");
        info.button_text = json.optString("button_text");
        info.position = json.optString("position");
        info.ad_param = json.optString("ad_param");
        info.tjdot = json.optString("tjdot");
        info.type = json.optInt("type", CARD_TYPE_IMAGE);
        parseExtention(info, json);
        return info;
    }

    /**
     * Leaves extention null when "extends" is absent or is not an object; when it is present but
     * has no "rankList" array, extention exists with a null rankList.
     */
    private static void parseExtention(CardInfo info, JSONObject json) {
        JSONObject extentionJson = json.optJSONObject("extends");
        if (null != extentionJson) {
            info.extention = new CardExtention();
            JSONArray rankListJsons = extentionJson.optJSONArray("rankList");
            if (null != rankListJsons) {
                int length = rankListJsons.length();
                // Capacity is the array length, but entries that are not JSON objects are skipped,
                // so the list can be shorter: [obj, null, obj] gives two items.
                List<CardSongRank> rankList = info.extention.rankList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject rankSongJson = rankListJsons.optJSONObject(i);
                    if (null != rankSongJson) {
                        CardSongRank rankItem = CardSongRank.fromJson(rankSongJson);
                        rankList.add(rankItem);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "CardInfo{" +
                "title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", target='" + target + '\'' +
                ", button_img='" + button_img + '\'' +
                ", button_url='" + button_url + '\'' +
                ", banner_text='" + banner_text + '\'' +
                ", short_label='" + short_label + '\'' +
                ", button_text='" + button_text + '\'' +
                ", position='" + position + '\'' +
                ", ad_param='" + ad_param + '\'' +
                ", tjdot='" + tjdot + '\'' +
                ", type=" + type +
                ", extention=" + extention +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.target);
        dest.writeString(this.button_img);
        dest.writeString(this.button_url);
        dest.writeString(this.banner_text);
        dest.writeString(this.short_label);
        dest.writeString(this.button_text);
        dest.writeString(this.position);
        dest.writeString(this.ad_param);
        dest.writeString(this.tjdot);
        dest.writeString(this.missinType);
        dest.writeInt(this.type);
        // A null extention is written as null and comes back null from readParcelable.
        dest.writeParcelable(this.extention, flags);
    }

    public CardInfo() {
    }

    protected CardInfo(Parcel in) {
        this.title = in.readString();
        this.image = in.readString();
        this.target = in.readString();
        this.button_img = in.readString();
        this.button_url = in.readString();
        this.banner_text = in.readString();
        this.short_label = in.readString();
        this.button_text = in.readString();
        this.position = in.readString();
        this.ad_param = in.readString();
        this.tjdot = in.readString();
        this.missinType = in.readString();
        this.type = in.readInt();
        // The class loader of CardExtention is needed to resolve the class that writeParcelable
        // recorded.
        this.extention = in.readParcelable(CardExtention.class.getClassLoader());
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            return new CardInfo(source);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    /**
     * Builds count cards with the same title, image and target and the default type; a count of
     * zero or less gives an empty list.
     */
    public static final List<CardInfo> getTest(int count) {
        List<CardInfo> cardInfoList = new ArrayList<>();
        for (int c = 0; c < count; c++) {
            CardInfo info = new CardInfo();
            info.title = "title";
            info.image = "http://image.example/853c9f07220e80e8ac0420012e5bd63c.jpg";
            info.target = "http://activity.example/aj/index/pagenew/zhutidian/index";
            cardInfoList.add(info);
        }
        return cardInfoList;
    }
}
