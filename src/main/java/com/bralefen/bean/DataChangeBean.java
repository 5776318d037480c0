/*
 * Carries a change notice, made of a type code and a changed flag, and moves it across Android
 * Parcels.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DataChangeBean implements Parcelable {
	//用主页的type才处理
	public static final int TYPE_HOME_CHANGE = 1;

	 public int type;
	 public boolean isChanged;


	@Override
	public String toString() {
		return "DataChangeBean{" +
				"type=" + type +
				", isChanged=" + isChanged +
				'}';
	}

	public DataChangeBean() {
	}

	/**
	 * Sets both fields; the no-arg constructor instead leaves type 0 and isChanged false, and 0
	 * matches no constant declared here.
	 */
	public DataChangeBean(int type, boolean isChanged)
	{
		this.type = type;
		this.isChanged = isChanged;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// type goes first, then the flag as one byte, the same order the Parcel constructor reads.
		dest.writeInt(this.type);
		dest.writeByte(this.isChanged ? (byte) 1 : (byte) 0);
	}

	protected DataChangeBean(Parcel in) {
		this.type = in.readInt();
		this.isChanged = in.readByte() != 0;
	}

	public static final Creator<DataChangeBean> CREATOR = new Creator<DataChangeBean>() {
		@Override
		public DataChangeBean createFromParcel(Parcel source) {
			return new DataChangeBean(source);
		}

		@Override
		public DataChangeBean[] newArray(int size) {
			return new DataChangeBean[size];
		}
	};
}
