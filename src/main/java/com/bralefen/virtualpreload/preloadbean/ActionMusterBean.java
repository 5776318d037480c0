/*
 * Top of the action download tree: four ActionCategoryBean slots, each parsed from the JSON key of
 * the same name, and each holding a male and a female ActionCateGenderBean. Parsing and parceling
 * both delegate down the tree, so one analysis call builds the whole nested structure and one
 * writeParcelable carries it.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

/**
 * 零件下载 总的 bean
 * 
 */
public class ActionMusterBean implements Parcelable {
	public ActionCategoryBean action_daiji; // 呆机 zip 下载信息
	public ActionCategoryBean action_hudong;// 互动 zip 下载信息
	public ActionCategoryBean action_xuanyao;// 炫耀 zip 下载信息
	public ActionCategoryBean action_huanzhuang;// 换装 zip 下载信息

	public ActionMusterBean() {
		
	}
	
	/**
	 * A missing key leaves only that slot null, and the other three are still parsed. Null input
	 * returns null, and an exception returns the bean filled up to that point.
	 */
	public static ActionMusterBean analysis(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		ActionMusterBean actionMuster = null;
		try {
			actionMuster = new ActionMusterBean();
			actionMuster.action_xuanyao = ActionCategoryBean.analysis(jsonObject.optJSONObject("action_xuanyao"));
			actionMuster.action_hudong = ActionCategoryBean.analysis(jsonObject.optJSONObject("action_hudong"));
			actionMuster.action_daiji = ActionCategoryBean.analysis(jsonObject.optJSONObject("action_daiji"));
			actionMuster.action_huanzhuang = ActionCategoryBean.analysis(jsonObject.optJSONObject("action_huanzhuang"));
		} catch (Exception e) {
			e.printStackTrace();
			LivingLog.logDebug("virtualload", "ActionMusterBean-analisy---error" + jsonObject.toString());
		} finally{
			return actionMuster;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel order is xuanyao, hudong, daiji, huanzhuang, which differs from the field
		// declaration order. The Parcel constructor follows this write order, so the two must be
		// changed together.
		dest.writeParcelable(this.action_xuanyao, flags);
		dest.writeParcelable(this.action_hudong, flags);
		dest.writeParcelable(this.action_daiji, flags);
		dest.writeParcelable(this.action_huanzhuang, flags);
	}

	protected ActionMusterBean(Parcel in) {
		this.action_xuanyao = in.readParcelable(ActionCategoryBean.class.getClassLoader());
		this.action_hudong = in.readParcelable(ActionCategoryBean.class.getClassLoader());
		this.action_daiji = in.readParcelable(ActionCategoryBean.class.getClassLoader());
		this.action_huanzhuang = in.readParcelable(ActionCategoryBean.class.getClassLoader());
	}

	public static final Parcelable.Creator<ActionMusterBean> CREATOR = new Parcelable.Creator<ActionMusterBean>() {
		@Override
		public ActionMusterBean createFromParcel(Parcel source) {
			return new ActionMusterBean(source);
		}

		@Override
		public ActionMusterBean[] newArray(int size) {
			return new ActionMusterBean[size];
		}
	};
}
