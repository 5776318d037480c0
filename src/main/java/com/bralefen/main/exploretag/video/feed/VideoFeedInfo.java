/*
 * Holds one titled feed group: its name, paging offset and list of feeds. It is built from JSON by
 * parse or from the constructors, and is Parcelable so it can be placed in fragment arguments and
 * nested inside VideoFeedData.
 */
package com.bralefen.main.exploretag.video.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;

import java.util.List;

import org.json.JSONObject;

public class VideoFeedInfo implements Parcelable {
    public String title;
    public String name;
    public String offset;
    public List<BaseFeed> data;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null for a null object. Missing string keys become empty strings through optString,
     * not null.
     */
    public static VideoFeedInfo parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        VideoFeedInfo info = new VideoFeedInfo();
        info.title = obj.optString("title");
        info.data = FocusData.parseFeeds(obj.optJSONArray("data"));
        info.name = obj.optString("name");
        info.offset = obj.optString("offset");
        return info;
    }

    public VideoFeedInfo() {
    }

    /**
     * Returns false for a null list as well as for an empty one.
     */
    public boolean hasData() {
        return data != null && data.size() > 0;
    }

    public VideoFeedInfo(String title, List<BaseFeed> data) {
        this(title, null, data);
    }

    public VideoFeedInfo(String title, String name, List<BaseFeed> data) {
        this.title = title;
        this.name = name;
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is title, data, name, offset; the Parcel constructor must read the fields in
        // the same order.
        dest.writeString(this.title);
        dest.writeTypedList(this.data);
        dest.writeString(this.name);
        dest.writeString(this.offset);
    }

    protected VideoFeedInfo(Parcel in) {
        this.title = in.readString();
        this.data = in.createTypedArrayList(BaseFeed.CREATOR);
        this.name = in.readString();
        this.offset = in.readString();
    }

    public static final Creator<VideoFeedInfo> CREATOR = new Creator<VideoFeedInfo>() {
        @Override
        public VideoFeedInfo createFromParcel(Parcel source) {
            return new VideoFeedInfo(source);
        }

        @Override
        public VideoFeedInfo[] newArray(int size) {
            return new VideoFeedInfo[size];
        }
    };
}
