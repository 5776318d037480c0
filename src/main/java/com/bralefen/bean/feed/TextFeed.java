/*
 * Represents a text feed item of type 17 that adds no fields of its own to BaseFocusFeed. fromJSON
 * parses the item through parseJSON, and on the Parcel path CREATOR reads the leading type int and
 * passes it to the two-argument constructor.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TextFeed extends BaseFocusFeed implements Parcelable {
    public TextFeed() {
        type = 17;
    }

    /**
     * Left empty because the class has no fields beyond those of BaseFocusFeed.
     */
    @Override
    protected void parseSubJSON(JSONObject json, JSONObject data) {

    }

    public static TextFeed fromJSON(JSONObject jsonObject) {
        // Returns null when the object or its "feed" child is missing.
        if (jsonObject == null)
            return null;
        JSONObject feedJSON = jsonObject.optJSONObject("feed");
        if (feedJSON == null)
            return null;

        TextFeed feed = new TextFeed();
        feed.parseJSON(jsonObject, feedJSON);

        return feed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected TextFeed(Parcel in) {
        super(in);
    }

    protected TextFeed(Parcel in, int type) {
        super(in, type);
    }

    public static final Parcelable.Creator<TextFeed> CREATOR = new Parcelable.Creator<TextFeed>() {
        @Override
        public TextFeed createFromParcel(Parcel source) {
            return new TextFeed(source, source.readInt());
        }

        @Override
        public TextFeed[] newArray(int size) {
            return new TextFeed[size];
        }
    };
}
