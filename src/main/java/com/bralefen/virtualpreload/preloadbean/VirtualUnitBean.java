/*
 * Download info for one static part, parsed from one entry of VirtualPreLoadBean's "unitList". It
 * holds the URL, file name, integer resource version, name, type, id, weight, the ids of units it
 * replaces, and the supported client versions. Two local fields, the no-WiFi permission flag and a
 * failure counter, are not in JSON but do survive parceling.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.LivingLog;
import com.bralefen.virtualpreload.preload.VirtualZipLoadCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** unitList 中的bean -- 每个静态配件的下载信息
 * 
 */
public class VirtualUnitBean implements Parcelable{
	
	/**
	 * Not parceled: lost after a parcel round trip.
	 */
	public VirtualZipLoadCallBack mCallBack; // zip 加载的回调
	
	public VirtualActionClientVersion clientVersion; // 客户端版本
	public String downloadUrl; // 零件 zip 下载的 url
	public String fileName;// 配件的文件名
	/**
	 * Unlike ActionCateGenderBean's string resourceVersion, this is an int read with optInt, so a
	 * missing or non-numeric value becomes 0.
	 */
	public int resourceVersion;// 配件zip的版本号
	public String name; // 配件的名称
	public int type; // 配件的类型
	
	public int unitId; // 配件识别号
	public int weight;// 配件权重
	/**
	 * Entries are kept as the strings getString returns. The list is empty, not null, when
	 * "replace" is missing from the JSON.
	 */
	public ArrayList<String> replace;// 被替换的unitID列表
	public boolean isAllowLoadAtNoWiFi = false; // 记录是否已允许无WiFi下下载
	public int errorLoadCounts = 0;// 记录加载失败次数
	
	public VirtualUnitBean() {
		
	}
	
	/**
	 * Null input returns null. Missing string keys give "", missing int keys give 0, and a missing
	 * clientVersion gives null. Because the return is in finally, an exception while reading
	 * "replace" returns the bean with every scalar field set and replace holding only the entries
	 * read before the failure.
	 */
	public static VirtualUnitBean analysis(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		VirtualUnitBean unitBean = null;
		try {
			unitBean = new VirtualUnitBean();
			unitBean.clientVersion = VirtualActionClientVersion.analysis(jsonObject.optJSONObject("clientVersion"));
			unitBean.downloadUrl = jsonObject.optString("downloadUrl");
			unitBean.fileName = jsonObject.optString("fileName");
			unitBean.name = jsonObject.optString("name");
			unitBean.resourceVersion = jsonObject.optInt("resourceVersion");
			unitBean.type = jsonObject.optInt("type");
			unitBean.unitId = jsonObject.optInt("unitId");
			unitBean.weight = jsonObject.optInt("weight");
			unitBean.replace = new ArrayList<String>();
			JSONArray mJsonArray = jsonObject.optJSONArray("replace");
			if (mJsonArray != null) {
				for (int i = 0; i < mJsonArray.length(); i++) {
					unitBean.replace.add(mJsonArray.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LivingLog.logDebug("virtualload", "ActionCateGenderBean-analisy---error" + jsonObject.toString());
		} finally{
			return unitBean;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor; mCallBack is not included,
		// so it is null afterward.
		dest.writeParcelable(this.clientVersion, flags);
		dest.writeString(this.downloadUrl);
		dest.writeString(this.fileName);
		dest.writeInt(this.resourceVersion);
		dest.writeString(this.name);
		dest.writeInt(this.type);
		dest.writeInt(this.unitId);
		dest.writeInt(this.weight);
		dest.writeStringList(this.replace);
		dest.writeByte(this.isAllowLoadAtNoWiFi ? (byte) 1 : (byte) 0);
		dest.writeInt(this.errorLoadCounts);
	}

	protected VirtualUnitBean(Parcel in) {
		this.clientVersion = in.readParcelable(VirtualActionClientVersion.class.getClassLoader());
		this.downloadUrl = in.readString();
		this.fileName = in.readString();
		this.resourceVersion = in.readInt();
		this.name = in.readString();
		this.type = in.readInt();
		this.unitId = in.readInt();
		this.weight = in.readInt();
		// createStringArrayList returns null when a null list was written, so replace can be null
		// after a round trip even though analysis sets it to a list.
		this.replace = in.createStringArrayList();
		this.isAllowLoadAtNoWiFi = in.readByte() != 0;
		this.errorLoadCounts = in.readInt();
	}

	public static final Parcelable.Creator<VirtualUnitBean> CREATOR = new Parcelable.Creator<VirtualUnitBean>() {
		@Override
		public VirtualUnitBean createFromParcel(Parcel source) {
			return new VirtualUnitBean(source);
		}

		@Override
		public VirtualUnitBean[] newArray(int size) {
			return new VirtualUnitBean[size];
		}
	};
}
