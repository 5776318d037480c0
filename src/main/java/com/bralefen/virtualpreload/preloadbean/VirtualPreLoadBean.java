/*
 * Holds the static-part download list and the config version. analysis turns each object in
 * "unitList" into a VirtualUnitBean and keeps "version" as a string. The list is parceled as a
 * typed list, so each unit goes through VirtualUnitBean's own parcel code.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.LivingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualPreLoadBean implements Parcelable{
	public ArrayList<VirtualUnitBean> unitList; // 静态零件下载信息
	public String version;// 配置文件版本号
	
	public VirtualPreLoadBean() {
		
	}
	
	/**
	 * Null input returns null. Otherwise unitList is created before anything can fail, so it is a
	 * non-null list after parsing even when the key is missing.
	 */
	public static VirtualPreLoadBean analysis(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		VirtualPreLoadBean preLoadBean = null;
		try {
			preLoadBean = new VirtualPreLoadBean();
			preLoadBean.unitList = new ArrayList<VirtualUnitBean>();
			// optJSONArray returns null when "unitList" is missing, leaving an empty list.
			JSONArray mJsonArray = jsonObject.optJSONArray("unitList");
			if (mJsonArray != null && mJsonArray.length() > 0) {
				for (int i = 0; i < mJsonArray.length(); i++) {
					// optJSONObject returns null for a non-object entry, which is skipped.
					if (mJsonArray.optJSONObject(i) == null) {
						continue;
					}
					VirtualUnitBean unitBean = VirtualUnitBean.analysis(mJsonArray.optJSONObject(i));
					preLoadBean.unitList.add(unitBean);
				}
			}
			// version is read after the list, so an exception while parsing units leaves version
			// null rather than "".
			preLoadBean.version = jsonObject.optString("version");
		} catch (Exception e) {
			e.printStackTrace();
			LivingLog.logDebug("virtualload", "ActionCateGenderBean-analisy---error" + jsonObject.toString());
		} finally{
			return preLoadBean;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeTypedList writes the size first, so createTypedArrayList rebuilds a list of the
		// same length. Each unit's mCallBack is not carried.
		dest.writeTypedList(this.unitList);
		dest.writeString(this.version);
	}

	protected VirtualPreLoadBean(Parcel in) {
		this.unitList = in.createTypedArrayList(VirtualUnitBean.CREATOR);
		this.version = in.readString();
	}

	public static final Parcelable.Creator<VirtualPreLoadBean> CREATOR = new Parcelable.Creator<VirtualPreLoadBean>() {
		@Override
		public VirtualPreLoadBean createFromParcel(Parcel source) {
			return new VirtualPreLoadBean(source);
		}

		@Override
		public VirtualPreLoadBean[] newArray(int size) {
			return new VirtualPreLoadBean[size];
		}
	};
}
