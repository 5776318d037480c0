/*
 * Holds two integers, read from the "android" and "ios" keys, which ActionCateGenderBean and
 * VirtualUnitBean nest as their clientVersion.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

/**
 * 支持的客户端版本号
 * 
 */
public class VirtualActionClientVersion implements Parcelable{
	public int android; // 安卓版本支持的 客户端版本号
	public int ios; // ios 版本支持的 客户端版本号
	
	public VirtualActionClientVersion() {
		
	}
	
	/**
	 * optInt gives 0 for a missing key and converts numeric strings. For example,
	 * {"android":"320"} gives android 320 and ios 0. Null input returns null.
	 */
	public static VirtualActionClientVersion analysis(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		VirtualActionClientVersion clientVersion = null;
		try {
			clientVersion = new VirtualActionClientVersion();
			clientVersion.android = jsonObject.optInt("android");
			clientVersion.ios = jsonObject.optInt("ios");
		} catch (Exception e) {
			e.printStackTrace();
			LivingLog.logDebug("virtualload", "VirtualActionClientVersion-analisy---error" + jsonObject.toString());
		} finally{
			return clientVersion;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Two ints are written in android-then-ios order, matching the Parcel constructor. A null
		// clientVersion in a parent is handled by the parent's writeParcelable without reaching
		// this method.
		dest.writeInt(this.android);
		dest.writeInt(this.ios);
	}

	protected VirtualActionClientVersion(Parcel in) {
		this.android = in.readInt();
		this.ios = in.readInt();
	}

	public static final Parcelable.Creator<VirtualActionClientVersion> CREATOR = new Parcelable.Creator<VirtualActionClientVersion>() {
		@Override
		public VirtualActionClientVersion createFromParcel(Parcel source) {
			return new VirtualActionClientVersion(source);
		}

		@Override
		public VirtualActionClientVersion[] newArray(int size) {
			return new VirtualActionClientVersion[size];
		}
	};
}
