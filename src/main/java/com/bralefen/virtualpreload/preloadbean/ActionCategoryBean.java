/*
 * Pairs two ActionCateGenderBean entries, one read from key "M" and one from key "F". Both pass
 * through a Parcel as nested Parcelables.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

/**
 * 炫耀、互动、呆机、换装 bean
 * 
 */
public class ActionCategoryBean implements Parcelable {
	public ActionCateGenderBean M; // 可下载的 男动作
	public ActionCateGenderBean F;// 可下载的 女动作

	public ActionCategoryBean() {

	}

	/**
	 * Returns null only for null input. A missing or non-object "M" or "F" leaves that side null.
	 * Because the return is in finally, an exception returns the bean with whatever was already
	 * set.
	 */
	public static ActionCategoryBean analysis(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		ActionCategoryBean actionVar = null;
		try {
			actionVar = new ActionCategoryBean();
			actionVar.M = ActionCateGenderBean.analysis(jsonObject.optJSONObject("M"));
			actionVar.F = ActionCateGenderBean.analysis(jsonObject.optJSONObject("F"));
		} catch (Exception e) {
			e.printStackTrace();
			LivingLog.logDebug("virtualload", "ActionCategoryBean-analisy---error" + jsonObject.toString());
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
		// M must be written before F because the Parcel constructor reads them in that order; a
		// null side is carried through as null.
		dest.writeParcelable(this.M, flags);
		dest.writeParcelable(this.F, flags);
	}

	protected ActionCategoryBean(Parcel in) {
		this.M = in.readParcelable(ActionCateGenderBean.class.getClassLoader());
		this.F = in.readParcelable(ActionCateGenderBean.class.getClassLoader());
	}

	public static final Parcelable.Creator<ActionCategoryBean> CREATOR = new Parcelable.Creator<ActionCategoryBean>() {
		@Override
		public ActionCategoryBean createFromParcel(Parcel source) {
			return new ActionCategoryBean(source);
		}

		@Override
		public ActionCategoryBean[] newArray(int size) {
			return new ActionCategoryBean[size];
		}
	};
}
