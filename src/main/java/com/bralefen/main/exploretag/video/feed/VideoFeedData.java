/*
 * Models one page of the video feed response: the paging fields, up to three feed groups and
 * optional share info. VideoFeedDataParser builds it from JSON, and getFeedInfos gathers the
 * groups that are present so makeItClean can remove repeated feeds across them. It is Parcelable,
 * so a page can travel through an Intent or Bundle.
 */
package com.bralefen.main.exploretag.video.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.IParser;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VideoFeedData extends BaseBean {
    public int total;
    public String offset;
    public boolean more;
    public VideoFeedInfo manual_hot;
    public VideoFeedInfo manual_new;
    public VideoFeedInfo feeds;
    public VideoShare share;


    /**
     * Gathers the groups in the fixed order manual_hot, manual_new, feeds. The two manual groups
     * are added whenever they are non-null, even if empty, but feeds only when it has at least one
     * entry. The result is a new list on each call and may be empty.
     */
    public List<VideoFeedInfo> getFeedInfos() {
        List<VideoFeedInfo> result = new ArrayList<>();
        if (this.manual_hot != null) {
            result.add(this.manual_hot);
        }
        if (this.manual_new != null) {
            result.add(this.manual_new);
        }
        if (this.feeds != null && this.feeds.hasData()) {
            result.add(this.feeds);
        }
        return result;
    }

    public static class VideoFeedDataParser implements IParser<VideoFeedData> {
        @Override
        public VideoFeedData parse(JSONObject obj) {
            // A null object gives a null page rather than an empty one, so callers must check for
            // null.
            if (obj == null) {
                return null;
            }
            VideoFeedData data = new VideoFeedData();
            data.total = obj.optInt("total");
            data.offset = obj.optString("offset");
            data.more = obj.optBoolean("more");
            // Each group parser returns null when its key is absent, so missing groups stay null
            // here.
            data.manual_hot = VideoFeedInfo.parse(obj.optJSONObject("manual_hot"));
            data.manual_new = VideoFeedInfo.parse(obj.optJSONObject("manual_new"));
            data.feeds = VideoFeedInfo.parse(obj.optJSONObject("feeds"));
            data.share = VideoShare.parse(obj.optJSONObject("share"));
            return data;
        }
    }

    /**
     * Removes null feeds and repeated relateid values in place, across all groups, keeping the
     * first occurrence in getFeedInfos order. For example, if manual_hot holds relateids a and b
     * and feeds holds b and c, feeds is left with only c. A feed whose relateid is null is never
     * removed, because the duplicate check needs a non-null key. The map works as a set keyed by
     * relateid, with a shared marker object as the value.
     */
    public void makeItClean() {
        final List<VideoFeedInfo> feedInfoList = getFeedInfos();
        HashMap<String, Object> map = new HashMap<>();
        final Object mark = new Object();
        for (VideoFeedInfo feedInfo : feedInfoList) {
            if (feedInfo.data == null || feedInfo.data.size() <= 0) {
                continue;
            }
            Iterator<BaseFeed> iterator = feedInfo.data.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                BaseFeed feed = iterator.next();
                if (feed != null) {
                    if (feed.relateid != null && map.get(feed.relateid) != null) {
                        // Iterator.remove is needed here; removing through the list while looping
                        // over it would throw ConcurrentModificationException.
                        iterator.remove();
                    } else {
                        map.put(feed.relateid, mark);
                    }
                } else {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public VideoFeedData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.total);
        dest.writeString(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.manual_hot, flags);
        dest.writeParcelable(this.manual_new, flags);
        dest.writeParcelable(this.feeds, flags);
    }

    protected VideoFeedData(Parcel in) {
        super(in);
        this.total = in.readInt();
        this.offset = in.readString();
        this.more = in.readByte() != 0;
        this.manual_hot = in.readParcelable(VideoFeedInfo.class.getClassLoader());
        this.manual_new = in.readParcelable(VideoFeedInfo.class.getClassLoader());
        this.feeds = in.readParcelable(VideoFeedInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoFeedData> CREATOR = new Parcelable.Creator<VideoFeedData>() {
        @Override
        public VideoFeedData createFromParcel(Parcel source) {
            return new VideoFeedData(source);
        }

        @Override
        public VideoFeedData[] newArray(int size) {
            return new VideoFeedData[size];
        }
    };
}
