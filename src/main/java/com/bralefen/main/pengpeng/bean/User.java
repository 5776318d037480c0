/*
 * Mirrors a user profile of forty-two public fields and flattens every one of them to a Parcel.
 * writeToParcel and the protected constructor must handle the fields in the same sequence, because
 * a Parcel carries no field names and any mismatch shifts every later value. Booleans are stored
 * as single bytes, the nested Verifiedinfo as a Parcelable and medal as a generic list.
 */
package com.bralefen.main.pengpeng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class User implements Parcelable {

	public String uid;
	public String nickname;
	public String avatar;
	public String avatar_l;
	public String avatar_o;
	public String signature;
	/**
	 * gender is a String here, unlike the int gender in PengPengMeInfoBean, so values cannot be
	 * copied between the two without conversion.
	 */
	public String gender;
	public String astro;
	public int age;
	public String location;
	public int lives;
	public int watches;
	public int praises;
	public int followings;
	public int followers;
	public boolean verified;
	public Verifiedinfo verifiedinfo;
	public String vrid;
	public boolean isbindvr;
	public String source;
	public boolean forbidden;
	public int exp;
	public int authorexp;
	public int level;
	public int authorlevel;
	public java.util.List<Object> medal = null;
	public boolean cached;
	public int cachetime;
	public int addtime;
	public boolean apc;
	public boolean iscert;
	public boolean isadult;
	public String iden_source;
	public String iden_source_ext;
	/**
	 * Coordinates are single-precision floats, so only about seven significant digits survive. For
	 * example, a longitude of 116.397128 comes back as roughly 116.39713.
	 */
	public float lng;
	public float lat;
	public int lasttime;
	public int online;
	public boolean followed;
	public boolean blocked;
	public int is_author_task;
	public String birthday;//生日

	public User() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
		dest.writeString(this.nickname);
		dest.writeString(this.avatar);
		dest.writeString(this.avatar_l);
		dest.writeString(this.avatar_o);
		dest.writeString(this.signature);
		dest.writeString(this.gender);
		dest.writeString(this.astro);
		dest.writeInt(this.age);
		dest.writeString(this.location);
		dest.writeInt(this.lives);
		dest.writeInt(this.watches);
		dest.writeInt(this.praises);
		dest.writeInt(this.followings);
		dest.writeInt(this.followers);
		// verified is one byte, 1 for true and 0 for false. The constructor turns any non-zero
		// byte back into true.
		dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
		// writeParcelable writes Verifiedinfo's class name before its fields, and readParcelable
		// uses Verifiedinfo's class loader to find its CREATOR.
		dest.writeParcelable(this.verifiedinfo, flags);
		dest.writeString(this.vrid);
		dest.writeByte(this.isbindvr ? (byte) 1 : (byte) 0);
		dest.writeString(this.source);
		dest.writeByte(this.forbidden ? (byte) 1 : (byte) 0);
		dest.writeInt(this.exp);
		dest.writeInt(this.authorexp);
		dest.writeInt(this.level);
		dest.writeInt(this.authorlevel);
		// medal goes through writeList, which tags each element with its value type so readList
		// can rebuild it.
		dest.writeList(this.medal);
		dest.writeByte(this.cached ? (byte) 1 : (byte) 0);
		dest.writeInt(this.cachetime);
		dest.writeInt(this.addtime);
		dest.writeByte(this.apc ? (byte) 1 : (byte) 0);
		dest.writeByte(this.iscert ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isadult ? (byte) 1 : (byte) 0);
		dest.writeString(this.iden_source);
		dest.writeString(this.iden_source_ext);
		dest.writeFloat(this.lng);
		dest.writeFloat(this.lat);
		dest.writeInt(this.lasttime);
		dest.writeInt(this.online);
		dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
		dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
		dest.writeInt(this.is_author_task);
		dest.writeString(this.birthday);
	}

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them. A new field must be
	 * added at the same position in both methods.
	 */
	protected User(Parcel in) {
		this.uid = in.readString();
		this.nickname = in.readString();
		this.avatar = in.readString();
		this.avatar_l = in.readString();
		this.avatar_o = in.readString();
		this.signature = in.readString();
		this.gender = in.readString();
		this.astro = in.readString();
		this.age = in.readInt();
		this.location = in.readString();
		this.lives = in.readInt();
		this.watches = in.readInt();
		this.praises = in.readInt();
		this.followings = in.readInt();
		this.followers = in.readInt();
		this.verified = in.readByte() != 0;
		this.verifiedinfo = in.readParcelable(Verifiedinfo.class.getClassLoader());
		this.vrid = in.readString();
		this.isbindvr = in.readByte() != 0;
		this.source = in.readString();
		this.forbidden = in.readByte() != 0;
		this.exp = in.readInt();
		this.authorexp = in.readInt();
		this.level = in.readInt();
		this.authorlevel = in.readInt();
		// readList adds into a list that already exists, so an empty ArrayList is created first.
		this.medal = new ArrayList<Object>();
		in.readList(this.medal, Object.class.getClassLoader());
		this.cached = in.readByte() != 0;
		this.cachetime = in.readInt();
		this.addtime = in.readInt();
		this.apc = in.readByte() != 0;
		this.iscert = in.readByte() != 0;
		this.isadult = in.readByte() != 0;
		this.iden_source = in.readString();
		this.iden_source_ext = in.readString();
		this.lng = in.readFloat();
		this.lat = in.readFloat();
		this.lasttime = in.readInt();
		this.online = in.readInt();
		this.followed = in.readByte() != 0;
		this.blocked = in.readByte() != 0;
		this.is_author_task = in.readInt();
		this.birthday = in.readString();
	}

	/**
	 * Framework hook that rebuilds a User through the protected constructor and sizes User arrays.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
