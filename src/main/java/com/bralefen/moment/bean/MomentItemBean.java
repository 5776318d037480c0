/*
 * Holds one entry of a moment list: identifying strings, two long values, a cover string and three
 * ints, and writes them to a Parcel. MomentBean writes and rebuilds lists of these through
 * CREATOR, so the field order here also sets the layout of those lists.
 */
package com.bralefen.moment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MomentItemBean implements Parcelable {
	public String uid;
	public String videoid;
	public String avatar;
	public long recordtime;
	public long duration;
	public String cover;
	public int watches;
	public int praises;
	public int is_best;

	public MomentItemBean() {}

	@Override
	public String toString() {
		return "MomentItemBean{"
				   + "uid='" + uid + '\''
				   + ", videoid='" + videoid + '\''
				   + ", avatar='" + avatar + '\''
				   + ", recordtime=" + recordtime
				   + ", cover='" + cover + '\''
				   + ", watches=" + watches
				   + ", praises=" + praises
				   + ", is_best=" + is_best
				   + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
		dest.writeString(this.videoid);
		dest.writeString(this.avatar);
		// recordtime and duration are longs and are read back with readLong. Reading either one as
		// an int would misalign every field after it.
		dest.writeLong(this.recordtime);
		dest.writeLong(this.duration);
		dest.writeString(this.cover);
		dest.writeInt(this.watches);
		dest.writeInt(this.praises);
		dest.writeInt(this.is_best);
	}

	protected MomentItemBean(Parcel in) {
		this.uid = in.readString();
		this.videoid = in.readString();
		this.avatar = in.readString();
		this.recordtime = in.readLong();
		this.duration = in.readLong();
		this.cover = in.readString();
		this.watches = in.readInt();
		this.praises = in.readInt();
		this.is_best = in.readInt();
	}

	/**
	 * MomentBean passes this CREATOR to createTypedArrayList, which calls createFromParcel once
	 * for each stored item.
	 */
	public static final Creator<MomentItemBean> CREATOR = new Creator<MomentItemBean>() {
		@Override
		public MomentItemBean createFromParcel(Parcel source) {
			return new MomentItemBean(source);
		}

		@Override
		public MomentItemBean[] newArray(int size) {
			return new MomentItemBean[size];
		}
	};
}
