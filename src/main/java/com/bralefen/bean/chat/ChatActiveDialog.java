/*
 * Wraps a pushed dialog message. parseExtends copies the scheme, time window, live id, client
 * version and the raw JSON into a PushActiveDialogBean. That bean is written after the base fields
 * when the message is parcelled, and read back in the same place.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.base.disturb.PushActiveDialogBean;

import org.json.JSONObject;

public class ChatActiveDialog extends BaseChat {

	public PushActiveDialogBean pushActiveDialogBean;

	@Override
	public boolean parseExtends(int action, JSONObject jsonObject) {
		// Builds a new bean on every call and always returns true. jsonObject must not be null,
		// since its opt methods are called directly.
		pushActiveDialogBean = new PushActiveDialogBean();
		pushActiveDialogBean.mPushJson = jsonObject;
		pushActiveDialogBean.scheme = jsonObject.optString("scheme");
		pushActiveDialogBean.creatime = jsonObject.optLong("creatime");
		pushActiveDialogBean.endtime = jsonObject.optLong("endtime");
		pushActiveDialogBean.liveid = jsonObject.optString("liveid");
		pushActiveDialogBean.client_version = jsonObject.optString("client_version");
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.pushActiveDialogBean, flags);
	}

	public ChatActiveDialog() {
	}

	protected ChatActiveDialog(Parcel in) {
		super(in);
		this.pushActiveDialogBean = in.readParcelable(PushActiveDialogBean.class.getClassLoader());
	}

	public static final Creator<ChatActiveDialog> CREATOR = new Creator<ChatActiveDialog>() {
		@Override
		public ChatActiveDialog createFromParcel(Parcel source) {
			return new ChatActiveDialog(source);
		}

		@Override
		public ChatActiveDialog[] newArray(int size) {
			return new ChatActiveDialog[size];
		}
	};
}
