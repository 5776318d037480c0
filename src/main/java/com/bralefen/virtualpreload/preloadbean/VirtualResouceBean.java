/*
 * Root of the resource config. analysis reads the "action" object into an ActionMusterBean, the
 * "image" object into a map from each key to an ActionCateGenderBean, and "version" as a string.
 * It extends BaseBean, so BaseBean's own parcel data comes first, written by super.writeToParcel
 * and read by super(in), ahead of action, imageMap and version.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/** 整个资源配置的 bean
 * 
 *
 */
@SuppressLint("ParcelCreator")
public class VirtualResouceBean extends BaseBean{
	public ActionMusterBean action; // 零件下载 总的 bean
	public HashMap<String, ActionCateGenderBean> imageMap; // 可下载的 图片信息
	public String version; // 配置文件的版本号

	public VirtualResouceBean() {
		
	}
	
	/**
	 * Null input returns null. A missing "action" or "image" leaves that field null, while a
	 * missing "version" gives "".
	 */
	public static VirtualResouceBean analysis(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		VirtualResouceBean resBean = null;
		try {
			resBean = new VirtualResouceBean();
			resBean.action = ActionMusterBean.analysis(jsonObject.optJSONObject("action"));
			resBean.imageMap = getMap(jsonObject.optJSONObject("image"));
			resBean.version = jsonObject.optString("version");
		} catch (Exception e) {
			e.printStackTrace();
			LivingLog.logDebug("virtualload", "VirtualResouceBean-analisy---error" + jsonObject.toString());
		} finally {
			return resBean;
		}
	}
	
	/** 把 jsonObject 中的 Map 解析并装到 map 中返回
	 */
	private static HashMap<String, ActionCateGenderBean> getMap(JSONObject jsonObject) {
		// Each value is fetched as text with optString, which for a nested object returns its
		// JSON, and is then parsed again into a JSONObject. Entries with empty text are skipped. A
		// value that is not object text makes new JSONObject throw; this ends the loop and returns
		// the entries collected so far, and keys not yet reached are left out.
		if (jsonObject == null) {
			return null;
		}
		HashMap<String, ActionCateGenderBean> map = new HashMap<String, ActionCateGenderBean>();
		try {
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next();
				String mapStr = jsonObject.optString(key);
				if (!TextUtils.isEmpty(mapStr)) {
					ActionCateGenderBean genderBean = ActionCateGenderBean.analysis(new JSONObject(mapStr));
					if (genderBean != null) {
						map.put(key, genderBean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LivingLog.logDebug("virtualload", "VirtualResouceBean-getMap---error" + jsonObject.toString());
		} finally {
			return map;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// BaseBean's data must come first because the Parcel constructor calls super(in) before
		// reading action.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.action, flags);
		dest.writeSerializable(this.imageMap);
		dest.writeString(this.version);
	}

	protected VirtualResouceBean(Parcel in) {
		super(in);
		this.action = in.readParcelable(ActionMusterBean.class.getClassLoader());
		this.imageMap = (HashMap<String, ActionCateGenderBean>) in.readSerializable();
		this.version = in.readString();
	}

	public static final Parcelable.Creator<VirtualResouceBean> CREATOR = new Parcelable.Creator<VirtualResouceBean>() {
		@Override
		public VirtualResouceBean createFromParcel(Parcel source) {
			return new VirtualResouceBean(source);
		}

		@Override
		public VirtualResouceBean[] newArray(int size) {
			return new VirtualResouceBean[size];
		}
	};
}
