/*
 * Feed entry with its own name, title and subtitle plus a list of nested topic feeds. It is built
 * from JSON through fromJSON and restored from a parcel through its own creator. It reuses
 * BaseFocusFeed's shared parsing and parcel layout and appends its own fields after them.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispatchChannelFeed extends BaseFocusFeed implements Parcelable {
    public String name;
    /**
     * This title hides the inherited one. parseSubJSON sets this field from the outer object,
     * while parseJSON sets the inherited title from the nested "feed" object.
     */
    public String title;
    public String subtitle;

    public List<BaseFeed> topicFeeds;

    /**
     * Needs a nested "feed" object and returns null without one. Topic feeds are parsed before
     * parseJSON, which fills the shared fields and then calls parseSubJSON.
     */
    public static DispatchChannelFeed fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }

        JSONObject base = json.optJSONObject("feed");
        if (base == null) {
            return null;
        }

        JSONArray topicFeedsJson = json.optJSONArray("topic_feeds");

        DispatchChannelFeed feed = new DispatchChannelFeed();
        feed.topicFeeds = parseTopicFeeds(topicFeedsJson);
        feed.parseJSON(json, base);
        return feed;
    }

    /**
     * Returns a list in every case, empty for a null or empty array. Non-object entries, and any
     * result that BaseFeed.fromJSON gives as an UnKnwonFeed, are dropped.
     */
    private static List<BaseFeed> parseTopicFeeds(JSONArray feedsJson) {
        if (feedsJson == null || feedsJson.length() == 0) {
            return new ArrayList<>();
        }

        int len = feedsJson.length();
        List<BaseFeed> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            JSONObject feedJson = feedsJson.optJSONObject(i);
            if (feedJson == null) {
                continue;
            }

            BaseFeed basefeed = BaseFeed.fromJSON(feedJson);
            if (basefeed instanceof UnKnwonFeed) {
                continue;
            }

            list.add(basefeed);
        }

        return list;
    }

    @Override
    protected void parseSubJSON(JSONObject jsonObject, JSONObject feedJson) {
        name = jsonObject.optString("name", "");
        title = jsonObject.optString("title", "");
        subtitle = jsonObject.optString("subtitle", "");
    }

    /**
     * Fixes the type code at 24 for feeds built through fromJSON.
     */
    public DispatchChannelFeed() {
        type = 24;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        // Topic feeds come after every shared field. The Parcel constructor reads them back with
        // BaseFeed.CREATOR.
        dest.writeTypedList(this.topicFeeds);
    }

    protected DispatchChannelFeed(Parcel in, int type) {
        super(in, type);
        this.name = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.topicFeeds = in.createTypedArrayList(BaseFeed.CREATOR);
    }

    public static final Creator<DispatchChannelFeed> CREATOR = new Creator<DispatchChannelFeed>() {
        @Override
        public DispatchChannelFeed createFromParcel(Parcel source) {
            // Reads the leading type int before handing the parcel to the constructor, which
            // applies it after the shared fields.
            return new DispatchChannelFeed(source, source.readInt());
        }

        @Override
        public DispatchChannelFeed[] newArray(int size) {
            return new DispatchChannelFeed[size];
        }
    };
}
