/*
 * Holds one linked-account entry of three strings and moves it across Android Parcels. The
 * protected Parcel constructor, reached through CREATOR, reads the base-class data first and then
 * the three strings, in the same order writeToParcel writes them.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class BindBean extends BaseBean {
	public String source;
	public String rid;
	public String name;
	public BindBean(){
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The order source, rid, name must match the reading constructor exactly, or values would
		// land in the wrong fields.
		dest.writeString(this.source);
		dest.writeString(this.rid);
		dest.writeString(this.name);
	}

	protected BindBean(Parcel in) {
		super(in);
		this.source = in.readString();
		this.rid = in.readString();
		this.name = in.readString();
	}

	public static final Parcelable.Creator<BindBean> CREATOR = new Parcelable.Creator<BindBean>() {
		@Override
		public BindBean createFromParcel(Parcel source) {
			return new BindBean(source);
		}

		@Override
		public BindBean[] newArray(int size) {
			return new BindBean[size];
		}
	};

}
