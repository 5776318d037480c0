/*
 * Represents an image feed of type 3 holding a list of Image entries inside the feed object.
 * fromJSON needs a feed object, parseSubJSON reads its images array, createFeedJSON writes a
 * non-empty list back, and the Parcel form appends the list after the base fields.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageFeed extends BaseFocusFeed {

	public List<Image> images;

	public ImageFeed() {
		this.type = 3;
	}

	public static ImageFeed fromJSON(JSONObject json) {
		if (json == null) {
			return null;
		}
		JSONObject feedJson = json.optJSONObject("feed");
		if(feedJson == null){
			return null;
		}
		ImageFeed feed = new ImageFeed();
		feed.parseJSON(json, feedJson);
		return feed;
	}

	@Override
	protected void parseSubJSON(JSONObject json, JSONObject feedJson) {
		JSONArray imagesJson = feedJson.optJSONArray("images");
		// images stays null when the array is absent or empty; elements that Image.fromJSON
		// rejects are skipped.
		if (imagesJson != null && imagesJson.length() > 0) {
			List<Image> ims = new ArrayList<>();
			for (int j = 0, s = imagesJson.length(); j < s; j++) {
				Image image = Image.fromJSON(imagesJson.optJSONObject(j));
				if (image != null) {
					ims.add(image);
				}
			}
			images = ims;
		}
	}

	@Override
	protected JSONObject createFeedJSON() {
		JSONObject json = super.createFeedJSON();
		// An empty or null list is not written, so a reparse leaves images null; a JSONException
		// is printed and the JSON is returned without images.
		if (images != null && images.size() > 0) {
			try {
				json.put("images", JSONUtils.toJson(images));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(this.images);
	}

	protected ImageFeed(Parcel in, int type) {
		super(in, type);
		this.images = in.createTypedArrayList(Image.CREATOR);
	}

	public static final Creator<ImageFeed> CREATOR = new Creator<ImageFeed>() {
		@Override
		public ImageFeed createFromParcel(Parcel source) {
			// The leading int is the type, read before the base fields.
			return new ImageFeed(source, source.readInt());
		}

		@Override
		public ImageFeed[] newArray(int size) {
			return new ImageFeed[size];
		}
	};
}
