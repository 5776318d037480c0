/*
 * Holds VIP club display data, parsed from a JSON object or carried through a parcel. parseJson
 * and the parcel code cover the same six fields, but the parcel order differs from the order in
 * which parseJson reads them.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VIPClubInfo implements Parcelable {
	public int show_vip;		//是否显示VIP入口
	public String vip_exp;	//使用说明
	public String vip_icon;	//VIP icon
	public int vip_level;		//VIP等级
	public int vip_status;		//VIP状态
	public String join_tip;

	public VIPClubInfo() {
	}

	/**
	 * Returns null for a null object. Otherwise a missing key falls back to 0 through optInt or to
	 * an empty string through optString, so the string fields of the result are never null.
	 */
	public static VIPClubInfo parseJson(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		VIPClubInfo clubInfo = new VIPClubInfo();
		clubInfo.show_vip = obj.optInt("show_vip");
		clubInfo.vip_exp = obj.optString("vip_exp");
		clubInfo.vip_level = obj.optInt("vip_level");
		clubInfo.vip_icon = obj.optString("vip_icon");
		clubInfo.vip_status = obj.optInt("vip_status");
		clubInfo.join_tip = obj.optString("join_tip");
		return clubInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.show_vip);
		dest.writeString(this.vip_exp);
		dest.writeString(this.vip_icon);
		dest.writeInt(this.vip_level);
		dest.writeInt(this.vip_status);
		dest.writeString(this.join_tip);
	}

	/**
	 * Follows writeToParcel's order, which puts vip_icon before vip_level, unlike parseJson.
	 */
	protected VIPClubInfo(Parcel in) {
		this.show_vip = in.readInt();
		this.vip_exp = in.readString();
		this.vip_icon = in.readString();
		this.vip_level = in.readInt();
		this.vip_status = in.readInt();
		this.join_tip = in.readString();
	}

	public static final Creator<VIPClubInfo> CREATOR = new Creator<VIPClubInfo>() {
		@Override
		public VIPClubInfo createFromParcel(Parcel source) {
			return new VIPClubInfo(source);
		}

		@Override
		public VIPClubInfo[] newArray(int size) {
			return new VIPClubInfo[size];
		}
	};
}
