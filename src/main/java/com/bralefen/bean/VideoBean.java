/*
 * Describes a video by id, uploader id, cover, width, height and watch count, all held as strings.
 * A VideoBean is built either from JSON by fromJSON or from a parcel.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoBean implements Parcelable {
    public String videoid;
    public String uid;
    public String cover;
    public String width;
    public String height;
    public String watches;

    public VideoBean() {

    }

    /**
     * Returns null for a null object. Each missing key becomes an empty string through optString.
     * A numeric JSON value such as a width of 720 arrives as the string "720", so callers must
     * parse it when they need a number.
     */
    public static VideoBean fromJSON(JSONObject obj) {
        if(obj == null) {
            return null;
        }
        VideoBean video = new VideoBean();
        video.videoid = obj.optString("videoid");
        video.uid = obj.optString("uid");
        video.cover = obj.optString("cover");
        video.width = obj.optString("width");
        video.height = obj.optString("height");
        video.watches = obj.optString("watches");
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoid);
        dest.writeString(this.uid);
        dest.writeString(this.cover);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeString(this.watches);
    }

    /**
     * Reads the six strings in writeToParcel's order. Swapping two of them would not fail but
     * would mix up fields such as width and height.
     */
    protected VideoBean(Parcel in) {
        this.videoid = in.readString();
        this.uid = in.readString();
        this.cover = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.watches = in.readString();
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
