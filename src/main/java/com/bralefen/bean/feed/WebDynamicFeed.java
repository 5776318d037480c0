/*
 * Models a web-page feed item of type 20 that adds an H5Info block to BaseFocusFeed. fromJSON runs
 * parseJSON on the item and its "feed" object, parseSubJSON maps the "h5Info" value with
 * JSONUtils, createFeedJSON writes it back when present, and the Parcel methods carry h5Info after
 * the base part.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDynamicFeed extends BaseFocusFeed implements Parcelable {

    public H5Info h5Info;
    public List<Image> images;

    public WebDynamicFeed() {
        type = 20;
    }

    public static WebDynamicFeed fromJSON(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        JSONObject feedJSON = jsonObject.optJSONObject("feed");
        if (feedJSON == null)
            return null;

        WebDynamicFeed feed = new WebDynamicFeed();
        feed.parseJSON(jsonObject, feedJSON);

        return feed;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject data) {
        // The nested value is taken as its JSON text and mapped by JSONUtils.fromJson into an
        // H5Info.
        h5Info = JSONUtils.fromJson(H5Info.class, data.optString("h5Info"));
    }

    @Override
    protected JSONObject createFeedJSON() {
        JSONObject jsonObject = super.createFeedJSON();
        // h5Info is added only when present, so a feed without one produces no "h5Info" key.
        if (h5Info != null) {
            try {
                jsonObject.put("h5Info", JSONUtils.toJson(h5Info));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only h5Info is parcelled beyond the base part; the images list is not written, so a copy
        // read back through CREATOR has images null.
        dest.writeParcelable(this.h5Info, flags);
    }

    protected WebDynamicFeed(Parcel in, int type) {
        super(in, type);
        this.h5Info = in.readParcelable(H5Info.class.getClassLoader());
    }

    public static final Parcelable.Creator<WebDynamicFeed> CREATOR = new Parcelable.Creator<WebDynamicFeed>() {
        @Override
        public WebDynamicFeed createFromParcel(Parcel source) {
            return new WebDynamicFeed(source,source.readInt());
        }

        @Override
        public WebDynamicFeed[] newArray(int size) {
            return new WebDynamicFeed[size];
        }
    };
}
