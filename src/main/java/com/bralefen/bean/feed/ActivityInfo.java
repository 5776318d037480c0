package com.bralefen.bean.feed;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A feed item of type 6 that advertises an activity: tapping it opens url in the in-app browser.
 */
public class ActivityInfo extends BaseFeed {
    public String url;

    public ActivityInfo() {
        type = 6;
    }

    public ActivityInfo(Parcel in, int type) {
        super(in);
        this.type = type;
        this.url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    public static ActivityInfo fromJSON(JSONObject json) {
        ActivityInfo info = new ActivityInfo();
        JSONObject feed = json.optJSONObject("feed");
        JSONObject src = feed != null ? feed : json;
        info.relateid = src.optString("relateid");
        info.url = src.optString("url");
        return info;
    }
}
