/*
 * Builds a feed row from JSON and carries it across a Parcel. fromJSON fills the type, the
 * relateid and one CardInfo per card object. writeToParcel lets BaseFeed write the type and the
 * shared fields first, then appends the cards. The creator reads that leading type back, and the
 * protected constructor reads the rest in the same order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.home.bean.CardInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed row of activity banner cards (the half-width banners of the nearby and hot pages).
 */
public class ActivityBannerFeed extends BaseFeed {

    public List<CardInfo> cards = new ArrayList<>();

    public ActivityBannerFeed() {
    }

    /** Null for a null item; entries of "cards" that are not objects are skipped. */
    public static ActivityBannerFeed fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        ActivityBannerFeed feed = new ActivityBannerFeed();
        // The type comes from the JSON rather than a fixed value, so the row keeps whatever type
        // the server sent; a missing key gives 0.
        feed.type = json.optInt("type");
        feed.relateid = json.optString("relateid");
        JSONArray array = json.optJSONArray("cards");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject card = array.optJSONObject(i);
                if (card != null) {
                    feed.cards.add(CardInfo.fromJson(card));
                }
            }
        }
        return feed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Cards go after every BaseFeed field; the constructor depends on this order.
        dest.writeTypedList(cards);
    }

    protected ActivityBannerFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        // This runs only after super(in) has consumed the base fields, mirroring writeToParcel.
        cards = in.createTypedArrayList(CardInfo.CREATOR);
    }

    public static final Parcelable.Creator<ActivityBannerFeed> CREATOR = new Parcelable.Creator<ActivityBannerFeed>() {
        @Override
        public ActivityBannerFeed createFromParcel(Parcel source) {
            // readInt consumes the type that BaseFeed.writeToParcel wrote first, before the
            // constructor reads the base fields.
            return new ActivityBannerFeed(source, source.readInt());
        }

        @Override
        public ActivityBannerFeed[] newArray(int size) {
            return new ActivityBannerFeed[size];
        }
    };
}
