/*
 * Holds the link, image and slogan strings of an H5 block, read from JSON and passed through a
 * Parcel.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class H5Info implements Parcelable {
	public String h5url;// 点击图片后打开的H5页面地址
	public String image;  // 微情报图片
	public String slogan; //标语
	public H5Info() {
	}
	/**
	 * Returns null for null input; missing keys come back as empty strings.
	 */
	public static H5Info fromJSON(JSONObject json) {
		if (json == null) {
			return null;
		}
		H5Info h5Info = new H5Info();
		h5Info.h5url= json.optString("h5url");
		h5Info.image= json.optString("image");
		h5Info.slogan= json.optString("slogan");
		return h5Info;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order h5url, image, slogan must match the Parcel constructor.
		dest.writeString(this.h5url);
		dest.writeString(this.image);
		dest.writeString(this.slogan);
	}
	protected H5Info(Parcel in) {
		this.h5url = in.readString();
		this.image = in.readString();
		this.slogan = in.readString();
	}
	public static final Creator<H5Info> CREATOR = new Creator<H5Info>() {
		@Override
		public H5Info createFromParcel(Parcel source) {
			return new H5Info(source);
		}
		@Override
		public H5Info[] newArray(int size) {
			return new H5Info[size];
		}
	};
}
