/*
 * Holds an entry with a uid, video and image strings, a pixel width and height, an AuchorBean user
 * and a distance string, and flattens it to a Parcel field by field. The protected constructor
 * reads the fields back in exactly the order they were written, and CREATOR exposes that
 * constructor to the framework.
 */
package com.bralefen.main.pengpeng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

/**
 * The class name shadows java.util.List inside this package, so sibling beans spell out
 * java.util.List in full.
 */
public class List implements Parcelable {

	public String uid;
	public String video;
	public String image;
	public int height;
	public int width;
	public AuchorBean user;
	public String distance;

	public List() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
		dest.writeString(this.video);
		dest.writeString(this.image);
		dest.writeInt(this.height);
		dest.writeInt(this.width);
		dest.writeParcelable(this.user, flags);
		dest.writeString(this.distance);
	}

	protected List(Parcel in) {
		this.uid = in.readString();
		this.video = in.readString();
		this.image = in.readString();
		this.height = in.readInt();
		this.width = in.readInt();
		this.user = in.readParcelable(AuchorBean.class.getClassLoader());
		this.distance = in.readString();
	}

	public static final Parcelable.Creator<List> CREATOR = new Parcelable.Creator<List>() {
		@Override
		public List createFromParcel(Parcel source) {
			return new List(source);
		}

		@Override
		public List[] newArray(int size) {
			return new List[size];
		}
	};
}
