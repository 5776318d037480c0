/*
 * Turns a guess-like response into a bean and moves it between components as a Parcel. fromJSON
 * copies the envelope fields (errno, errmsg, time, md5) into the inherited BaseBean fields. It
 * then reads more, title, offset and the feeds array from the data object, keeping only entries
 * that BaseFeed.fromJSON turns into LiveFeed. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order after the superclass part.
 */
package com.bralefen.live.guesslike;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveGuessLikeBean extends BaseBean {

    /**
     * Starts empty, so a response without a data object still yields a non-null list; fromJSON
     * replaces it with a fresh list whenever data is present.
     */
    public List<LiveFeed> feeds = new ArrayList<>();
    public boolean more;
    /**
     * Offset returned by the server; the loaders store it and send it back as the start of the
     * next page.
     */
    public int offset;
    public String title;

    public LiveGuessLikeBean() {
    }

    public static LiveGuessLikeBean fromJSON(JSONObject json) {
        LiveGuessLikeBean bean = new LiveGuessLikeBean();
        bean.errno = json.optInt("errno");
        bean.errmsg = json.optString("errmsg");
        bean.time = json.optLong("time");
        bean.md5 = json.optString("md5");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            bean.more = data.optBoolean("more");
            bean.title = data.optString("title");
            bean.offset = data.optInt("offset");
            JSONArray feeds_json = data.optJSONArray("feeds");
            bean.feeds = new ArrayList<>();
            if (feeds_json != null) {
                for (int i = 0; i < feeds_json.length(); i++) {
                    BaseFeed feed = BaseFeed.fromJSON((JSONObject) feeds_json.opt(i));
                    // Feeds of any other type are dropped, so the list can be shorter than the
                    // JSON array.
                    if (feed instanceof LiveFeed) {
                        LiveFeed live = (LiveFeed) feed;
                        bean.feeds.add(live);
                    }
                }
            }
        }
        return bean;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The order title, offset, more, feeds must match the reads in the Parcel constructor;
        // more is boxed by writeValue and unboxed again by the Boolean cast there.
        dest.writeString(this.title);
        dest.writeInt(this.offset);
        dest.writeValue(this.more);
        dest.writeTypedList(this.feeds);
    }

    protected LiveGuessLikeBean(Parcel in) {
        super(in);

        title = in.readString();
        this.offset = in.readInt();
        this.more = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.feeds = in.createTypedArrayList(LiveFeed.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LiveGuessLikeBean> CREATOR = new Parcelable.Creator<LiveGuessLikeBean>() {
        @Override
        public LiveGuessLikeBean createFromParcel(Parcel source) {
            return new LiveGuessLikeBean(source);
        }

        @Override
        public LiveGuessLikeBean[] newArray(int size) {
            return new LiveGuessLikeBean[size];
        }
    };
}
