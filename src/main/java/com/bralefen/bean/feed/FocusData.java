/*
 * Holds one page of a followed-feeds response and moves it between JSON, a copy and a Parcel.
 * fromJSON reads the paging strings, flags and counts. It then builds the feed list through
 * BaseFeed.fromJSON, handing the followings count to each RecommendFollowFeed, and finally reads
 * the optional empty-state recommend block. writeToParcel and the Parcel constructor must keep the
 * same field order after the BaseStoreData part, and CREATOR rebuilds the object from that layout.
 * FocusDataParser lets code that works with IParser reach fromJSON.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.RecommendFollowFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusData extends BaseStoreData {
    public String offset;
    public String count;
    public String total;
    public String data_source;
    public List<BaseFeed> feeds;
    public double ratio;
    public boolean more;
    public int followings;
    public String hotPosition;
    public FeedEmptyRecommend recommend;

    public FocusData() {
    }

    /**
     * Missing string keys come back as empty strings, a missing ratio as 0.0, more as false and
     * followings as 0; hotPosition stays null when there is no settings object.
     */
    public static FocusData fromJSON(JSONObject json) {
        FocusData data = new FocusData();
        data.offset = json.optString("offset");
        data.count = json.optString("count");
        data.total = json.optString("total");
        data.data_source = json.optString("data_source");
        data.ratio = json.optDouble("ratio", 0.0);
        data.more = json.optBoolean("more");
        // followings is read before the feed loop because each RecommendFollowFeed below is given
        // this count as it is built.
        data.followings = json.optInt("followings");
        JSONObject settings = json.optJSONObject("settings");
        if (settings != null) {
            data.hotPosition = settings.optString("position");
        }
        // feeds stays null when the key is absent and becomes an empty list when the array is
        // empty; entries for which BaseFeed.fromJSON returns null are dropped, so a three-element
        // array may yield fewer than three feeds.
        JSONArray feeds = json.optJSONArray("feeds");
        if (feeds != null) {
            int size = feeds.length();
            List<BaseFeed> feedList = new ArrayList<BaseFeed>();
            for (int i = 0; i < size; i++) {
                JSONObject feedJson = (JSONObject) feeds.opt(i);
                BaseFeed feed = BaseFeed.fromJSON(feedJson);
                if (feed != null) {
                    if (feed instanceof RecommendFollowFeed) {
                        ((RecommendFollowFeed) feed).setFollowCount(data.followings);
                    }
                    feedList.add(feed);
                }

            }

            data.feeds = feedList;
        }
        // recommend is null when the response has no recommend object.
        data.recommend = FeedEmptyRecommend.fromJSON(json.optJSONObject("recommend"));

        return data;
    }

    /**
     * Parses the same way as the loop in fromJSON but without the followings hand-off; a null
     * array gives null rather than an empty list.
     */
    public static List<BaseFeed> parseFeeds(JSONArray jsonFeeds) {
        if (jsonFeeds == null) {
            return null;
        }
        List<BaseFeed> feeds = new ArrayList<BaseFeed>();
        for (int i = 0; i < jsonFeeds.length(); i++) {
            JSONObject obj = (JSONObject) jsonFeeds.opt(i);
            BaseFeed feed = BaseFeed.fromJSON(obj);
            if (feed != null) {
                feeds.add(feed);
            }

        }

        return feeds;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor: base fields, four strings, ratio, more as
        // one byte, followings, hotPosition, the typed feed list, then recommend.
        super.writeToParcel(dest, flags);
        dest.writeString(this.offset);
        dest.writeString(this.count);
        dest.writeString(this.total);
        dest.writeString(this.data_source);
        dest.writeDouble(this.ratio);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.followings);
        dest.writeString(this.hotPosition);
        dest.writeTypedList(this.feeds);
        dest.writeParcelable(this.recommend, flags);
    }

    /**
     * The copy shares the same feeds list and recommend object with the source, so a change to the
     * list made through one instance is seen through the other.
     */
    public FocusData(FocusData data) {
        this.offset = data.offset;
        this.count = data.count;
        this.total = data.total;
        this.data_source = data.data_source;
        this.ratio = data.ratio;
        this.more = data.more;
        this.followings = data.followings;
        this.hotPosition = data.hotPosition;
        this.feeds = data.feeds;
        this.recommend = data.recommend;
    }

    protected FocusData(Parcel in) {
        super(in);
        this.offset = in.readString();
        this.count = in.readString();
        this.total = in.readString();
        this.data_source = in.readString();
        this.ratio = in.readDouble();
        this.more = in.readByte() != 0;
        this.followings = in.readInt();
        this.hotPosition = in.readString();
        // A null feeds list written by writeTypedList reads back as null here, and a null
        // recommend reads back as null.
        this.feeds = in.createTypedArrayList(BaseFeed.CREATOR);
        this.recommend = in.readParcelable(FeedEmptyRecommend.class.getClassLoader());
    }

    public static final Creator<FocusData> CREATOR = new Creator<FocusData>() {
        @Override
        public FocusData createFromParcel(Parcel source) {
            return new FocusData(source);
        }

        @Override
        public FocusData[] newArray(int size) {
            return new FocusData[size];
        }
    };

    /**
     * Carries the single num value from the response's recommend object and parcels it as one int.
     */
    public static class FeedEmptyRecommend implements Parcelable {
        public int num;

        public FeedEmptyRecommend() {
        }

        public static FeedEmptyRecommend fromJSON(JSONObject object) {
            if (object == null) {
                return null;
            }
            FeedEmptyRecommend recommend = new FeedEmptyRecommend();
            recommend.num = object.optInt("num");
            return recommend;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.num);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected FeedEmptyRecommend(Parcel in) {
            this.num = in.readInt();
        }

        public static final Parcelable.Creator<FeedEmptyRecommend> CREATOR = new Parcelable.Creator<FeedEmptyRecommend>() {
            @Override
            public FeedEmptyRecommend createFromParcel(Parcel source) {
                return new FeedEmptyRecommend(source);
            }

            @Override
            public FeedEmptyRecommend[] newArray(int size) {
                return new FeedEmptyRecommend[size];
            }
        };
    }

    public static class FocusDataParser implements IParser<FocusData> {

        @Override
        public FocusData parse(JSONObject json) {
            return FocusData.fromJSON(json);
        }
    }
}
