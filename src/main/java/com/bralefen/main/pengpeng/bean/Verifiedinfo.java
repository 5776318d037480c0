/*
 * Holds verification details (credentials, a type, a real name, a status, error text and an
 * official flag) and parcels them in a fixed order. User uses it for its verifiedinfo field.
 */
package com.bralefen.main.pengpeng.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Verifiedinfo implements Parcelable {

	public String credentials;
	public int type;
	public String realname;
	public int status;
	public String error;
	public boolean official;

	public Verifiedinfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.credentials);
		dest.writeInt(this.type);
		dest.writeString(this.realname);
		dest.writeInt(this.status);
		dest.writeString(this.error);
		// official is one byte, 1 or 0, and is read back as true for any non-zero value. It must
		// stay last to match the constructor.
		dest.writeByte(this.official ? (byte) 1 : (byte) 0);
	}

	protected Verifiedinfo(Parcel in) {
		this.credentials = in.readString();
		this.type = in.readInt();
		this.realname = in.readString();
		this.status = in.readInt();
		this.error = in.readString();
		this.official = in.readByte() != 0;
	}

	public static final Parcelable.Creator<Verifiedinfo> CREATOR = new Parcelable.Creator<Verifiedinfo>() {
		@Override
		public Verifiedinfo createFromParcel(Parcel source) {
			return new Verifiedinfo(source);
		}

		@Override
		public Verifiedinfo[] newArray(int size) {
			return new Verifiedinfo[size];
		}
	};
}
