/*
 * Pairs a name with an int type and parcels both after BaseBean's fields, name first.
 */
package com.bralefen.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class TopicBeanItem extends BaseBean {
	public String name;
	public int type;

	public TopicBeanItem() {
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.name);
		dest.writeInt(this.type);
	}

	/**
	 * Must read name and then type, mirroring writeToParcel, or the string and the int would be
	 * read from the wrong positions.
	 */
	protected TopicBeanItem(Parcel in) {
		super(in);
		this.name = in.readString();
		this.type = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TopicBeanItem> CREATOR = new Creator<TopicBeanItem>() {
		@Override
		public TopicBeanItem createFromParcel(Parcel source) {
			return new TopicBeanItem(source);
		}

		@Override
		public TopicBeanItem[] newArray(int size) {
			return new TopicBeanItem[size];
		}
	};
}
