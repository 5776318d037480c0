/*
 * Describes the header of a moment, made of a nested AuchorBean, two strings and an int, and
 * writes it to and reads it from a Parcel in one fixed order.
 */
package com.bralefen.moment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class MomentHeadBean implements Parcelable {
	public AuchorBean userInfo;
	public String publishtime;
	public String location;
	public int smallvideos;

	public MomentHeadBean() {}

	@Override
	public String toString() {
		return "MomentHeadBean{"
				   + "userInfo=" + userInfo
				   + ", publishtime='" + publishtime + '\''
				   + ", location='" + location + '\''
				   + ", smallvideos=" + smallvideos
				   + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable stores the nested object's class name with it. That is why the reader
		// passes AuchorBean's class loader to resolve it. A null userInfo is written as a null
		// entry and reads back as null.
		dest.writeParcelable(this.userInfo, flags);
		dest.writeString(this.publishtime);
		dest.writeString(this.location);
		dest.writeInt(this.smallvideos);
	}

	protected MomentHeadBean(Parcel in) {
		this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
		this.publishtime = in.readString();
		this.location = in.readString();
		this.smallvideos = in.readInt();
	}

	public static final Creator<MomentHeadBean> CREATOR = new Creator<MomentHeadBean>() {
		@Override
		public MomentHeadBean createFromParcel(Parcel source) {
			return new MomentHeadBean(source);
		}

		@Override
		public MomentHeadBean[] newArray(int size) {
			return new MomentHeadBean[size];
		}
	};
}
