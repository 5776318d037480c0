/*
 * Holds the title, text, image and URL used for sharing a video feed. It is built from the share
 * object of the feed response and is Parcelable.
 */
package com.bralefen.main.exploretag.video.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoShare implements Parcelable {
    public String title;
    public String text;
    public String img;
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null object gives null, so a response without a share section leaves VideoFeedData.share
     * null. Missing keys become empty strings.
     */
    public static VideoShare parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        VideoShare share = new VideoShare();
        share.title = obj.optString("title");
        share.text = obj.optString("text");
        share.img = obj.optString("img");
        share.url = obj.optString("url");
        return share;
    }

    public VideoShare() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as title, text, img, url, and the Parcel constructor reads them back
        // in that same order.
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.img);
        dest.writeString(this.url);
    }

    protected VideoShare(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.img = in.readString();
        this.url = in.readString();
    }

    public static final Creator<VideoShare> CREATOR = new Creator<VideoShare>() {
        @Override
        public VideoShare createFromParcel(Parcel source) {
            return new VideoShare(source);
        }

        @Override
        public VideoShare[] newArray(int size) {
            return new VideoShare[size];
        }
    };
}
