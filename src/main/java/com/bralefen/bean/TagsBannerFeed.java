/*
 * Builds a banner feed of tag items from a JSON object and carries it across parcels. fromJSON
 * takes the list from "tags" with the type from JSON, or else from "hotList" with type fixed at
 * 21. It converts each entry with TagBannerItem.fromJson. isValidTagsBannerFeed then checks the
 * parsed list against a required count. TagsBannerFeedParser exposes fromJSON through IParser.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.IParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TagsBannerFeed extends BaseFeed {
	public List<TagBannerItem> tags;
	private static JSONArray tagsJsonArray;

	/**
	 * Always returns a feed. If a JSONException is thrown, for example because "hotList" is
	 * missing or is not an array, it is printed and the partly filled feed is returned, with tags
	 * still null.
	 */
	public static TagsBannerFeed fromJSON(JSONObject obj) {

		TagsBannerFeed tagsBannerFeed = new TagsBannerFeed();
		JSONArray tagsJsonArray = null;

		try {

			if (obj.optJSONArray("tags") != null) {
				tagsBannerFeed.type = obj.optInt("type");

				tagsJsonArray = obj.getJSONArray("tags");
			} else {
				tagsBannerFeed.type = 21;
				tagsJsonArray = obj.getJSONArray("hotList");
			}

			// An empty array leaves tags null rather than an empty list.
			if (tagsJsonArray != null && tagsJsonArray.length() > 0) {
				tagsBannerFeed.tags = new ArrayList<TagBannerItem>();
				for (int i = 0; i < tagsJsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) tagsJsonArray.get(i);
					TagBannerItem tag = TagBannerItem.fromJson(jsonObject);
					// Entries that TagBannerItem.fromJson turns into null are dropped, so tags can
					// be shorter than the JSON array.
					if (tag != null) {
						tagsBannerFeed.tags.add(tag);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return tagsBannerFeed;
	}

	/**
	 * True only when at least count items have a non-empty name. A null or too-short list is
	 * rejected before iterating. Example: with count 3 and four items, two of them with empty
	 * names, validCount is 2 and the result is false.
	 */
	public boolean isValidTagsBannerFeed(int count) {
		Iterator<TagBannerItem> itr;
		if (tags != null && tags.size() >= count) {
			int validCount = 0;
			for (itr = tags.iterator(); itr.hasNext();) {
				Object o = itr.next();
				if (!TextUtils.isEmpty(((TagBannerItem) o).name)) {
					validCount += 1;
				}
			}
			if (validCount < count) {
				return false;
			} else if (validCount >= count) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "TagsBannerFeed{" +
				"tags=" + tags +
				", type=" + type +
				", relateid='" + relateid + '\'' +
				", fromWhere='" + fromWhere + '\'' +
				", tjdot='" + tjdot + '\'' +
				", allow_relateid_duplicate=" + allow_relateid_duplicate +
				", styleClass=" + styleClass +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first and the list after, matching the order in which the Parcel
		// constructors call super(in) and then read the list.
		super.writeToParcel(dest, flags);
		dest.writeTypedList(this.tags);
	}

	public TagsBannerFeed() {
	}

	protected TagsBannerFeed(Parcel in) {
		super(in);
		this.type = in.readInt();
		this.tags = in.createTypedArrayList(TagBannerItem.CREATOR);
	}

	public TagsBannerFeed(Parcel in, int type) {
		super(in);
		this.type = type;
		this.tags = in.createTypedArrayList(TagBannerItem.CREATOR);
	}

	public static final Creator<TagsBannerFeed> CREATOR = new Creator<TagsBannerFeed>() {
		public TagsBannerFeed createFromParcel(Parcel source) {
			// The type leads the parcel (BaseFeed writes it first).
			return new TagsBannerFeed(source, source.readInt());
		}

		public TagsBannerFeed[] newArray(int size) {
			return new TagsBannerFeed[size];
		}
	};

	public static final class TagsBannerFeedParser implements IParser<TagsBannerFeed> {
		@Override
		public TagsBannerFeed parse(JSONObject json) {
			return fromJSON(json);
		}
	}
}
