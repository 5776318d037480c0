/*
 * Wraps a list of BindBean entries so the whole list can be parcelled as one object, with
 * BindBean.CREATOR rebuilding each element on read.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class BindsData extends BaseBean {
	public ArrayList<BindBean> binds;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A null list is written as a length of -1, and createTypedArrayList then gives back null
		// rather than an empty list.
		dest.writeTypedList(this.binds);
	}

	public BindsData() {
	}

	protected BindsData(Parcel in) {
		super(in);
		this.binds = in.createTypedArrayList(BindBean.CREATOR);
	}

	public static final Parcelable.Creator<BindsData> CREATOR = new Parcelable.Creator<BindsData>() {
		@Override
		public BindsData createFromParcel(Parcel source) {
			return new BindsData(source);
		}

		@Override
		public BindsData[] newArray(int size) {
			return new BindsData[size];
		}
	};
}
