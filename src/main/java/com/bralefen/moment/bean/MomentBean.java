/*
 * Holds one moment as a head record, a list of item records and a tail record, plus an offset
 * string and an int, and moves it through a Parcel. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order: the BaseBean part first, then head, list, tail, offset
 * and more.
 */
package com.bralefen.moment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class MomentBean extends BaseBean {
	public MomentHeadBean head;
	public ArrayList<MomentItemBean> list;
	public MomentFootBean tail;
	public String offset;
	public int more;

	public MomentBean() {}

	@Override
	public String toString() {
		return "MomentBean{"
				   + "head=" + head
				   + ", list=" + list
				   + ", tail=" + tail
				   + ", more=" + more
				   + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass data is written first because the Parcel constructor calls super(in)
		// before any other read; moving this line would shift every later read.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.head, flags);
		// writeTypedList writes the item count before the items, and a null list as -1, which
		// createTypedArrayList reads back as null.
		dest.writeTypedList(this.list);
		dest.writeParcelable(this.tail, flags);
		dest.writeString(this.offset);
		dest.writeInt(this.more);
	}

	protected MomentBean(Parcel in) {
		super(in);
		this.head = in.readParcelable(MomentHeadBean.class.getClassLoader());
		this.list = in.createTypedArrayList(MomentItemBean.CREATOR);
		this.tail = in.readParcelable(MomentFootBean.class.getClassLoader());
		this.offset = in.readString();
		this.more = in.readInt();
	}

	public static final Parcelable.Creator<MomentBean> CREATOR = new Parcelable.Creator<MomentBean>() {
		@Override
		public MomentBean createFromParcel(Parcel source) {
			return new MomentBean(source);
		}

		@Override
		public MomentBean[] newArray(int size) {
			return new MomentBean[size];
		}
	};
}
