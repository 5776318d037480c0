/*
 * Parses one page of search results from a flat JSON object whose top-level arrays hold public
 * rooms, feeds, lives, users, hit strings and groups, along with offset and more values. fromJSON
 * builds the lists, and SearchInfoParser exposes it as an IParser. The Parcelable methods carry
 * part of the result across Android components.
 */
package com.bralefen.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.IParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果
 */
public class SearchInfo extends BaseStoreData {
	
	/**
	 * fromJSON never sets this.
	 */
	public String query;
	public String offset;// 偏移值
	public boolean more;
	public List<AnchorProomBean> publicrooms;
	public List<AuchorBean> users;
	public List<BaseFocusFeed> lives;
	public List<BaseFocusFeed> feeds;
	/**
	 * Holds the plain strings from the hitList array, in array order.
	 */
	public List<String> hitList;
	public List<SearchGroupBean> groups;
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the base data first, then publicrooms, users, lives, offset and more. feeds, hitList,
	 * groups and query are not written, so an object rebuilt from a parcel has them null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    super.writeToParcel(dest,flags);
		dest.writeTypedList(this.publicrooms);
		dest.writeTypedList(this.users);
		dest.writeTypedList(this.lives);
		dest.writeString(this.offset);
		dest.writeByte(this.more ? (byte) 1 : (byte) 0);
	}

	public SearchInfo() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes, starting with the base class data; any
	 * nonzero stored byte turns back into more = true.
	 */
	protected SearchInfo(Parcel in) {
	    super(in);
		this.publicrooms = in.createTypedArrayList(AnchorProomBean.CREATOR);
		this.users = in.createTypedArrayList(AuchorBean.CREATOR);
		this.lives = in.createTypedArrayList(BaseFocusFeed.CREATOR);
		this.offset = in.readString();
		this.more = in.readByte() != 0;
	}

	public static final Parcelable.Creator<SearchInfo> CREATOR = new Parcelable.Creator<SearchInfo>() {
		public SearchInfo createFromParcel(Parcel source) {
			return new SearchInfo(source);
		}

		public SearchInfo[] newArray(int size) {
			return new SearchInfo[size];
		}
	};

	/**
	 * Returns null for a null input. Each array is parsed only when present and non-empty, and its
	 * list stays null otherwise; a non-empty array whose items all fail gives an empty list.
	 */
	public static SearchInfo fromJSON(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		SearchInfo searchInfo = new SearchInfo();
		// optString and optBoolean give default values instead of failing when the key is absent.
		searchInfo.offset = obj.optString("offset");
		searchInfo.more = obj.optBoolean("more");
		// publicrooms
		JSONArray jsonArray = obj.optJSONArray("publicrooms");
		if (jsonArray != null && jsonArray.length() > 0) {
			List<AnchorProomBean> publicrooms = new ArrayList<AnchorProomBean>();
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				AnchorProomBean bean = JSONUtils.fromJson(AnchorProomBean.class,
						jsonArray.optString(i));
				if (bean != null) {
					publicrooms.add(bean);
				}
			}
			searchInfo.publicrooms = publicrooms;
		}

		// feeds
		jsonArray = obj.optJSONArray("feeds");
		if (jsonArray != null && jsonArray.length() > 0) {
			int len = jsonArray.length();
			List<BaseFocusFeed> feeds = new ArrayList<BaseFocusFeed>();
			for (int i = 0; i < len; i++) {
				// Each element is cast to JSONObject before parsing, and null results are skipped,
				// the same as in the lives block below.
				BaseFocusFeed bean = BaseFocusFeed.parseBaseFocusFeed(
						(JSONObject) jsonArray.opt(i));
				if (bean != null) {
					feeds.add(bean);
				}
			}
			searchInfo.feeds = feeds;
		}
		// lives
		jsonArray = obj.optJSONArray("lives");
		if (jsonArray != null && jsonArray.length() > 0) {
			int len = jsonArray.length();
			List<BaseFocusFeed> lives = new ArrayList<BaseFocusFeed>();
			for (int i = 0; i < len; i++) {
				BaseFocusFeed bean = BaseFocusFeed.parseBaseFocusFeed(
						(JSONObject) jsonArray.opt(i));
				if (bean != null) {
					lives.add(bean);
				}
			}
			searchInfo.lives = lives;
		}
		// users
		jsonArray = obj.optJSONArray("users");
		if (jsonArray != null && jsonArray.length() > 0) {
			int len = jsonArray.length();
			List<AuchorBean> users = new ArrayList<AuchorBean>();
			for (int i = 0; i < len; i++) {
				AuchorBean bean = JSONUtils.fromJson(AuchorBean.class,
						jsonArray.optString(i));
				if (bean != null) {
					users.add(bean);
				}
			}
			searchInfo.users = users;
		}
		// hitList
		jsonArray = obj.optJSONArray("hitList");
		if (jsonArray != null && jsonArray.length() > 0) {
			int len = jsonArray.length();
			List<String> hitList = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				try {
					String bean = (String) jsonArray.get(i);
					if (bean != null) {
						hitList.add(bean);
					}
					// The list is assigned inside the loop, so it is attached once any element has
					// been processed; a JSONException on one element is printed and that element
					// is skipped.
					searchInfo.hitList = hitList;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// group
		jsonArray = obj.optJSONArray("groups");
		if (jsonArray != null && jsonArray.length() > 0) {
			int len = jsonArray.length();
			List<SearchGroupBean> groups = new ArrayList<SearchGroupBean>();
			for (int i = 0; i < len; i++) {
				SearchGroupBean bean = JSONUtils.fromJson(SearchGroupBean.class,
						jsonArray.optString(i));
				if (bean != null) {
					groups.add(bean);
				}
			}
			searchInfo.groups = groups;
		}
		return searchInfo;
	}

	/**
	 * Adapts fromJSON to IParser for generic loaders; a null object still produces null.
	 */
	public static class SearchInfoParser implements IParser<SearchInfo> {
		@Override
		public SearchInfo parse(JSONObject obj) {
			return SearchInfo.fromJSON(obj);
		}
	}
}
