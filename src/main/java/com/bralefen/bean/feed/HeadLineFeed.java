/*
 * Builds a headline feed of type 18 whose entries are HeadLineDataBean items, each mapped from one
 * element of the data array. fromJSON fills only type and data and does not read the base feed
 * fields from the JSON, and parseSubJSON does nothing. In a Parcel the list follows the base
 * fields. CREATOR reads a leading type int before handing the rest to the constructor that takes a
 * type.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeadLineFeed extends BaseFocusFeed {

	private List<HeadLineDataBean> data;

	public HeadLineFeed() {
	}

	public static HeadLineFeed fromJSON(JSONObject json) {
		if (json == null) {
			return null;
		}
		// A missing, non-array or empty data value yields null instead of a feed with no entries.
		if (!json.has("data")) {
			return null;
		}
		try {
			JSONArray dataArray = json.optJSONArray("data");
			if (dataArray == null || dataArray.length() <= 0) {
				return null;
			}
			HeadLineFeed feed = new HeadLineFeed();
			// type is set here rather than in the no-argument constructor.
			feed.type = 18;
			feed.data = new ArrayList<>();
			int size = dataArray.length();
			for (int i = 0; i < size; i++) {
				// getString yields each element's text, including objects as JSON strings, for
				// JSONUtils.fromJson to map to a bean; entries it cannot map are skipped.
				String dataStr = dataArray.getString(i);
				if (dataStr != null) {
					HeadLineDataBean dataBean = JSONUtils.fromJson(HeadLineDataBean.class, dataStr);
					if (dataBean != null) {
						feed.data.add(dataBean);
					}
				}
			}
			return feed;
		} catch (Exception e) {
			// Any exception in the loop, such as a failed getString, discards every entry parsed
			// so far, and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * No feed-specific fields are parsed from the feed object; all content comes through fromJSON.
	 */
	@Override
	protected void parseSubJSON(JSONObject json, JSONObject feedJson) {

	}

	public List<HeadLineDataBean> getData() {
		return data;
	}

	public void setData(List<HeadLineDataBean> data) {
		this.data = data;
	}

	/**
	 * One headline entry made of two images, a title, a subtitle and a target string; its parcel
	 * order imageL, imageR, title, subTitle, target is shared by the Parcel constructor and
	 * writeToParcel.
	 */
	public static class HeadLineDataBean implements Parcelable {
		private String imageL;
		private String imageR;
		private String title;
		private String subTitle;
		private String target;

		protected HeadLineDataBean(Parcel in) {
			imageL = in.readString();
			imageR = in.readString();
			title = in.readString();
			subTitle = in.readString();
			target = in.readString();
		}

		public HeadLineDataBean() {
		}

		public static final Creator<HeadLineDataBean> CREATOR = new Creator<HeadLineDataBean>() {
			@Override
			public HeadLineDataBean createFromParcel(Parcel in) {
				return new HeadLineDataBean(in);
			}

			@Override
			public HeadLineDataBean[] newArray(int size) {
				return new HeadLineDataBean[size];
			}
		};

		public String getImageL() {
			return imageL;
		}

		public void setImageL(String imageL) {
			this.imageL = imageL;
		}

		public String getImageR() {
			return imageR;
		}

		public void setImageR(String imageR) {
			this.imageR = imageR;
		}

		public String getSubTitle() {
			return subTitle;
		}

		public void setSubTitle(String subTitle) {
			this.subTitle = subTitle;
		}

		public String getTarget() {
			return target;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(imageL);
			dest.writeString(imageR);
			dest.writeString(title);
			dest.writeString(subTitle);
			dest.writeString(target);
		}
	}

	/**
	 * Reads the base fields, sets the given type and then reads data once; the parcel layout
	 * written by writeToParcel holds only one list.
	 */
	protected HeadLineFeed(Parcel in, int type) {
		super(in);
		this.type = type;
		data = in.createTypedArrayList(HeadLineDataBean.CREATOR);
	}

	/**
	 * Reads no type of its own, so the type is whatever super(in) leaves it; CREATOR does not use
	 * this constructor.
	 */
	protected HeadLineFeed(Parcel in) {
		super(in);
		data = in.createTypedArrayList(HeadLineDataBean.CREATOR);
	}

	public static final Creator<HeadLineFeed> CREATOR = new Creator<HeadLineFeed>() {
		@Override
		public HeadLineFeed createFromParcel(Parcel source) {
			// The leading int is the type, written ahead of the base fields by BaseFeed.
			return new HeadLineFeed(source, source.readInt());
		}

		@Override
		public HeadLineFeed[] newArray(int size) {
			return new HeadLineFeed[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A null data list is written so that createTypedArrayList reads it back as null.
		dest.writeTypedList(data);
	}
}
