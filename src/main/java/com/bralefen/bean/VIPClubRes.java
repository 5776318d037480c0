/*
 * Describes one VIP club resource by extension, id and URL, and parcels the three strings in that
 * order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class VIPClubRes implements Parcelable {
	public String res_ext;
	public String res_id;
	public String res_url;

	public VIPClubRes() {
	}

	/**
	 * True when res_ext is png, jpg or mp4 in any letter case and res_url is non-empty. A null
	 * res_ext fails all three equalsIgnoreCase checks. Example: "JPG" with a URL gives true, while
	 * "gif" gives false.
	 */
	public boolean isValidPng() {
		return ("png".equalsIgnoreCase(res_ext) || "jpg".equalsIgnoreCase(res_ext) || "mp4".equalsIgnoreCase(res_ext)) && !TextUtils.isEmpty(res_url);
	}

	@Override
	public String toString() {
		return "VIPClubRes{" +
				"res_ext='" + res_ext + '\'' +
				", res_id=" + res_id +
				", res_url='" + res_url + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.res_ext);
		dest.writeString(this.res_id);
		dest.writeString(this.res_url);
	}

	protected VIPClubRes(Parcel in) {
		this.res_ext = in.readString();
		this.res_id = in.readString();
		this.res_url = in.readString();
	}

	public static final Creator<VIPClubRes> CREATOR = new Creator<VIPClubRes>() {
		@Override
		public VIPClubRes createFromParcel(Parcel source) {
			return new VIPClubRes(source);
		}

		@Override
		public VIPClubRes[] newArray(int size) {
			return new VIPClubRes[size];
		}
	};
}
