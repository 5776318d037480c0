/*
 * A feed entry of kind 11 describing a video: cover image, mp4 source, width and height, and the
 * author's uid and gender. fromJSON fills it from an item with nested feed and author objects. The
 * Parcel path writes the BaseFeed part and then the six fields in an order that differs from their
 * declaration order, and both parcel constructors repeat that order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.utils.NumberUtils;

import org.json.JSONObject;

public class IDVideoFeed extends BaseFeed {

    public String uid;
    public String image;
    public String mp4;
    public int width;
    public int height;
    public String gender;

    public IDVideoFeed() {
        type = 11;
    }

    /**
     * Expects json to hold both a feed and an author object; the media fields come from the first,
     * uid and gender from the second.
     */
    public static IDVideoFeed fromJSON(JSONObject json) {
        JSONObject feedObject = json.optJSONObject("feed");
        IDVideoFeed feed = new IDVideoFeed();
        feed.image = feedObject.optString("image");
        feed.mp4 = feedObject.optString("mp4");
        // width and height are fetched with optString and converted by NumberUtils.parseInt, so a
        // numeric 720 in the JSON passes through its string form "720".
        feed.width = NumberUtils.parseInt(feedObject.optString("width"), 0);
        feed.height = NumberUtils.parseInt(feedObject.optString("height"), 0);
        JSONObject authorObject = json.optJSONObject("author");
        feed.uid = authorObject.optString("uid");
        feed.gender = authorObject.optString("gender");
        return (feed);
    }

    public static final Parcelable.Creator<IDVideoFeed> CREATOR = new Parcelable.Creator<IDVideoFeed>() {
        public IDVideoFeed createFromParcel(Parcel in) {
            // The leading int is consumed here and passed to the constructor as type before the
            // rest of the parcel is read.
            return new IDVideoFeed(in, in.readInt());
        }

        public IDVideoFeed[] newArray(int size) {
            return new IDVideoFeed[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as image, mp4, width, height, uid, gender; both constructors read in this order,
        // so a new field must be added at the same place here and in each of them.
        dest.writeString(image);
        dest.writeString(mp4);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(uid);
        dest.writeString(gender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected IDVideoFeed(Parcel in) {
        super(in);
        image = in.readString();
        mp4 = in.readString();
        width = in.readInt();
        height = in.readInt();
        uid = in.readString();
        gender = in.readString();
    }

    /**
     * type is assigned after super(in), so the caller's value replaces whatever the BaseFeed
     * constructor set.
     */
    public IDVideoFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        image = in.readString();
        mp4 = in.readString();
        width = in.readInt();
        height = in.readInt();
        uid = in.readString();
        gender = in.readString();
    }
}
