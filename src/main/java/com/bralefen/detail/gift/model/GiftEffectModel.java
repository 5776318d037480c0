/*
 * Describes one effect resource: its version, extension, download URL, checksum and optional
 * interactive info. Two instances count as equal when URL, version and extension match.
 * `isValidZip` checks whether the entry is a usable zip resource. The model can also be written to
 * JSON or to a `Parcel`.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.comment.GiftInteractiveInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftEffectModel implements Parcelable {

	public String ver;
	public String ext;
	public String url;
	public String md5;
	public GiftInteractiveInfo interactiveInfo;

	public GiftEffectModel() {
	}

	/**
	 * Only `url`, `ver` and `ext` are compared. Two effects that differ only in `md5` or
	 * `interactiveInfo` are equal. `TextUtils.equals` treats two null strings as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else {
			return TextUtils.equals(url, ((GiftEffectModel) obj).url) && TextUtils.equals(ver, ((GiftEffectModel) obj).ver)
					&& TextUtils.equals(ext, ((GiftEffectModel) obj).ext);
		}
	}

	/**
	 * True only when the extension is "zip" in any letter case (so "ZIP" passes) and both version
	 * and URL are non-empty. For example, ext "zip" with an empty ver gives false.
	 */
	public boolean isValidZip() {
		return "zip".equalsIgnoreCase(ext) && !TextUtils.isEmpty(ver) && !TextUtils.isEmpty(url);
	}

	/**
	 * `interactiveInfo` is left out. `JSONObject.put` with a null value removes the key, so null
	 * fields are absent from the result. On a `JSONException` the partly filled object is still
	 * returned.
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ver", ver);
			obj.put("ext", ext);
			obj.put("url", url);
			obj.put("md5", md5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public String toString() {
		return "GiftEffectModel{" +
				"ver='" + ver + '\'' +
				", ext='" + ext + '\'' +
				", url='" + url + '\'' +
				", md5='" + md5 + '\'' +
				", interactiveInfo=" + interactiveInfo +
				'}';
	}

	/**
	 * The read order matches `writeToParcel`. `interactiveInfo` is restored with its own class's
	 * loader and may come back null.
	 */
	protected GiftEffectModel(Parcel in) {
		ver = in.readString();
		ext = in.readString();
		url = in.readString();
		md5 = in.readString();
		interactiveInfo = in.readParcelable(GiftInteractiveInfo.class.getClassLoader());
	}

	public static final Creator<GiftEffectModel> CREATOR = new Creator<GiftEffectModel>() {
		@Override
		public GiftEffectModel createFromParcel(Parcel source) {
			return new GiftEffectModel(source);
		}

		@Override
		public GiftEffectModel[] newArray(int size) {
			return new GiftEffectModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.ver);
		dest.writeString(this.ext);
		dest.writeString(this.url);
		dest.writeString(this.md5);
		dest.writeParcelable(this.interactiveInfo, flags);
	}
}
