/*
 * Carries three int counters for a moment's tail and writes them to a Parcel in field order, which
 * the Parcel constructor reads back in that same order.
 */
package com.bralefen.moment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MomentFootBean implements Parcelable {
	public int watches;
	public int praises;
	public int duration;

	public MomentFootBean() {}

	@Override
	public String toString() {
		return "MomentFootBean{"
				   + "watches=" + watches
				   + ", praises=" + praises
				   + ", duration=" + duration
				   + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.watches);
		dest.writeInt(this.praises);
		dest.writeInt(this.duration);
	}

	/**
	 * Reads must match writeToParcel exactly. Only values are stored and all three are ints, so
	 * swapping two reads would silently exchange their values.
	 */
	protected MomentFootBean(Parcel in) {
		this.watches = in.readInt();
		this.praises = in.readInt();
		this.duration = in.readInt();
	}

	public static final Parcelable.Creator<MomentFootBean> CREATOR = new Parcelable.Creator<MomentFootBean>() {
		@Override
		public MomentFootBean createFromParcel(Parcel source) {
			return new MomentFootBean(source);
		}

		@Override
		public MomentFootBean[] newArray(int size) {
			return new MomentFootBean[size];
		}
	};
}
