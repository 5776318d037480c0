/*
 * Holds one downloadable action package parsed from JSON: its URL, file name, duration, resource
 * version and supported client versions. It also holds two local fields, the no-WiFi permission
 * flag and a load counter, which JSON never fills. analysis builds it from a JSON object and nests
 * a VirtualActionClientVersion. writeToParcel and the Parcel constructor carry every field,
 * including the two local ones, in one fixed order.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

/** 男、女动作bean
 * 
 */
public class ActionCateGenderBean implements Parcelable {	
	public VirtualActionClientVersion clientVersion; // 客户端版本号
	public String downloadUrl; // 动作zip 预加载的 url
	public long duration;
	public String fileName;
	public String resourceVersion;// 动作版本号
	public boolean isAllowLoadAtNoWiFi = false;// 记录是否已允许无WiFi下下载
	public int loadCounts = 0;// 记录加载次数
	
	public ActionCateGenderBean(){
		
	}
	
	/**
	 * Returns null only for null input. Missing keys give "" for the strings, 0 for duration and
	 * null for clientVersion. Because the return sits in finally, an exception still yields the
	 * bean with whatever fields were set before it.
	 */
	public static ActionCateGenderBean analysis(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		ActionCateGenderBean actionVar = null;
		try {
			actionVar = new ActionCateGenderBean();
			actionVar.clientVersion = VirtualActionClientVersion.analysis(jsonObject.optJSONObject("clientVersion"));
			actionVar.downloadUrl = jsonObject.optString("downloadUrl");
			actionVar.duration = jsonObject.optLong("duration");
			actionVar.fileName = jsonObject.optString("fileName");
			actionVar.resourceVersion = jsonObject.optString("resourceVersion");
		} catch (Exception e) {
			e.printStackTrace();
			LivingLog.logDebug("virtualload", "ActionCateGenderBean-analisy---error" + jsonObject.toString());
		} finally{
			return actionVar;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads fields back in exactly this order, so a new field must go
		// at the same position in both places.
		dest.writeParcelable(this.clientVersion, flags);
		dest.writeString(this.downloadUrl);
		dest.writeLong(this.duration);
		dest.writeString(this.fileName);
		dest.writeString(this.resourceVersion);
		// The flag travels as byte 1 or 0, and the constructor treats any non-zero byte as true.
		dest.writeByte(this.isAllowLoadAtNoWiFi ? (byte) 1 : (byte) 0);
		dest.writeInt(this.loadCounts);
	}

	protected ActionCateGenderBean(Parcel in) {
		this.clientVersion = in.readParcelable(VirtualActionClientVersion.class.getClassLoader());
		this.downloadUrl = in.readString();
		this.duration = in.readLong();
		this.fileName = in.readString();
		this.resourceVersion = in.readString();
		this.isAllowLoadAtNoWiFi = in.readByte() != 0;
		this.loadCounts = in.readInt();
	}

	public static final Parcelable.Creator<ActionCateGenderBean> CREATOR = new Parcelable.Creator<ActionCateGenderBean>() {
		@Override
		public ActionCateGenderBean createFromParcel(Parcel source) {
			return new ActionCateGenderBean(source);
		}

		@Override
		public ActionCateGenderBean[] newArray(int size) {
			return new ActionCateGenderBean[size];
		}
	};
}
