/*
 * Represents a feed that forwards another feed, keeping the forwarded one in origin together with
 * its status code. parseSubJSON builds origin from feed.origin and reads origin_status from the
 * origin's own nested feed object, and createFeedJSON writes both back to the same places.
 * getRealFeed and getRealAuchor fall back to this feed when there is no origin.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class ForwardFeed extends BaseFocusFeed {
	public BaseFocusFeed origin;
	// 2:原创被删除
	public int origin_status;

	public ForwardFeed() {
		// This type code applies to instances built through fromJSON; the Parcel constructor takes
		// its type from the parcel instead.
		type = 5;
	}

	public static ForwardFeed fromJSON(JSONObject json) {
		if (json == null) {
			return null;
		}
		// Without a feed object no ForwardFeed is built and null is returned.
		JSONObject feedJson = json.optJSONObject("feed");
		if(feedJson == null){
			return null;
		}
		ForwardFeed feed = new ForwardFeed();
		feed.parseJSON(json, feedJson);
		return feed;
	}

	public boolean isOriginDeleted() {
		return 2 == origin_status;
	}

	public boolean originIsVideo() {
		return origin != null && origin.type == 4;
	}

	public String getOriginId() {
		if (origin != null) {
			return origin.relateid;
		}
		return "";
	}

	@Override
	protected void parseSubJSON(JSONObject json, JSONObject feedJson) {
		JSONObject subJson = feedJson.optJSONObject("origin");
		if (subJson != null) {
			this.origin = BaseFocusFeed.parseBaseFocusFeed(subJson);
			JSONObject originFeed=subJson.optJSONObject("feed");
			if(originFeed!=null){
				origin_status=originFeed.optInt("origin_status");
			}
		}
	}

	/**
	 * 是否显示在时间轴
	 */
	@Override
	public boolean canShowMoment() {
		// Not shown when origin is null, e.g. when the JSON had no origin.
		return origin != null && origin.canShowMoment();
	}

	@Override
	protected JSONObject createFeedJSON() {
		JSONObject json = super.createFeedJSON();
		// Any exception while building origin's JSON leaves json without an origin entry.
		try {
			if (origin != null) {
				JSONObject jsonOrigin = origin.toJSON();
				// A status of 0 is not written, which matches the default of 0 that optInt returns
				// when the key is missing on reparse.
				if(origin_status!=0){
					JSONObject originFeed=jsonOrigin.optJSONObject("feed");
					if(originFeed!=null){
						originFeed.put("origin_status",origin_status);
					}
				}
				json.put("origin", jsonOrigin );
			}
		} catch (Exception e) {
		}

		return json;
	}

	/**
	 * 返回真正的作者
	 */
	public AuchorBean getRealAuchor() {
		if (origin != null) {
			return origin.author;
		} else {
			return this.author;
		}
	}

	/**
	 * 返回实际的FocusFeed
	 */
	@Override
	public BaseFocusFeed getRealFeed() {
		return origin == null ? this : origin;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.origin, flags);
		dest.writeInt(this.origin_status);
	}

	protected ForwardFeed(Parcel in, int type) {
		super(in, type);
		this.origin = in.readParcelable(BaseFocusFeed.class.getClassLoader());
		this.origin_status = in.readInt();
	}

	public static final Creator<ForwardFeed> CREATOR = new Creator<ForwardFeed>() {
		@Override
		public ForwardFeed createFromParcel(Parcel source) {
			// The leading int in the parcel is the type, read before the rest is passed to the
			// constructor.
			return new ForwardFeed(source, source.readInt());
		}

		@Override
		public ForwardFeed[] newArray(int size) {
			return new ForwardFeed[size];
		}
	};
}
