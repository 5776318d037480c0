/*
 * Holds one page of feeds with a "more" flag and an offset for the next request. The nested parser
 * builds it from JSON, and the Parcelable code writes and reads the list, the flag and the offset
 * in that order.
 */
package com.bralefen.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.lidroid.xutils.BaseBean;

import java.util.List;

import org.json.JSONObject;

public class VideoListFeed extends BaseBean {

	public List<BaseFeed> list;
	public boolean more;
	public String offset;

	public static class VideoListFeedParser implements IParser<VideoListFeed> {

		@Override
		public VideoListFeed parse(JSONObject json) {
			VideoListFeed feed = new VideoListFeed();
			// FocusData.parseFeeds turns the "list" array into feed objects; optJSONArray returns
			// null when the key is missing.
			feed.list = FocusData.parseFeeds(json.optJSONArray("list"));
			// Both opt calls tolerate missing keys: "more" becomes false and "offset" becomes an
			// empty string.
			feed.more = json.optBoolean("more");
			feed.offset = json.optString("offset");
			return feed;
		}

	}

	/**
	 * False for both a null list and an empty one.
	 */
	public boolean isNotEmpty() {
		return list != null && list.size() > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.list);
		// The boolean is stored as one byte, 1 or 0, and the constructor treats any non-zero byte
		// as true.
		dest.writeByte(this.more ? (byte) 1 : (byte) 0);
		dest.writeString(this.offset);
	}

	public VideoListFeed() {
	}

	protected VideoListFeed(Parcel in) {
		super(in);
		this.list = in.createTypedArrayList(BaseFeed.CREATOR);
		this.more = in.readByte() != 0;
		this.offset = in.readString();
	}

	public static final Parcelable.Creator<VideoListFeed> CREATOR = new Parcelable.Creator<VideoListFeed>() {
		@Override
		public VideoListFeed createFromParcel(Parcel source) {
			return new VideoListFeed(source);
		}

		@Override
		public VideoListFeed[] newArray(int size) {
			return new VideoListFeed[size];
		}
	};
}
