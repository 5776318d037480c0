/*
 * Carries its fields through a Parcel in the order version, author, liveid, relay, stream, sync,
 * type, and the read side follows that same order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * Description：音视频流信息bean
 *
 */
public class StreamBean implements Parcelable {

	public long        version;
	public String      author;
	public String      liveid;
	public Relay       relay;
	public String      stream;
	public String      sync;
	public int type;


	public StreamBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.version);
		dest.writeString(this.author);
		dest.writeString(this.liveid);
		// relay is nested as a Parcelable, so a null relay is written as null and restored as
		// null.
		dest.writeParcelable(this.relay, flags);
		dest.writeString(this.stream);
		dest.writeString(this.sync);
		dest.writeInt(this.type);
	}

	protected StreamBean(Parcel in) {
		this.version = in.readLong();
		this.author = in.readString();
		this.liveid = in.readString();
		// Relay's class loader is passed so the Parcel can find the concrete class that
		// writeParcelable recorded.
		this.relay = in.readParcelable(Relay.class.getClassLoader());
		this.stream = in.readString();
		this.sync = in.readString();
		this.type = in.readInt();
	}

	public static final Creator<StreamBean> CREATOR = new Creator<StreamBean>() {
		@Override
		public StreamBean createFromParcel(Parcel source) {
			return new StreamBean(source);
		}

		@Override
		public StreamBean[] newArray(int size) {
			return new StreamBean[size];
		}
	};
}
