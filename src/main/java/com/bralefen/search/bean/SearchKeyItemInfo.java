/*
 * Holds one suggested search word with its type, id, avatar, live id and position, and converts it
 * to and from an Android Parcel.
 */
package com.bralefen.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class SearchKeyItemInfo extends BaseBean{
	
	/**
	 * Named codes with no logic attached; nothing in this class sets type from them.
	 */
	public final static int TYPE_USER_NICKNAME = 100;
	public final static int TYPE_TOPIC = 200;
	public final static int TYPE_MOST_POPULAR = 300;
	
	/**
	 * Sets only the word; pos stays 0 and the other fields keep their defaults.
	 */
	public SearchKeyItemInfo(String key){
		this.word = key;
	}

	/** A suggestion and its place in the list, counted from 1. */
	public SearchKeyItemInfo(String key, int pos){
		this.word = key;
		this.pos = pos;
	}
	
	public String word;
	public int type;
	public String id;
	public String avatar;
	public String liveid;
	public int pos;
	
	/**
	 * Writes six fields in the order word, type, id, avatar, liveid, pos, and the Parcel
	 * constructor reads them back in the same order; no base class data is written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(word);
		dest.writeInt(type);
		dest.writeString(id);
		dest.writeString(avatar);
		dest.writeString(liveid);
		dest.writeInt(pos);
	}

	protected SearchKeyItemInfo(Parcel in) {
		this.word = in.readString();
		this.type = in.readInt();
		this.id = in.readString();
		this.avatar = in.readString();
		this.liveid = in.readString();
		this.pos = in.readInt();
	}

	public static final Parcelable.Creator<SearchKeyItemInfo> CREATOR = new Parcelable.Creator<SearchKeyItemInfo>() {
		@Override
		public SearchKeyItemInfo createFromParcel(Parcel source) {
			return new SearchKeyItemInfo(source);
		}

		@Override
		public SearchKeyItemInfo[] newArray(int size) {
			return new SearchKeyItemInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

}
