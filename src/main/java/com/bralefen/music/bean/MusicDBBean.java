/*
 * Describes one stored song with ids, paths, metadata and times, and can travel through Java
 * serialization or a Parcel. writeToParcel writes all sixteen fields in declaration order, and the
 * public Parcel constructor reads them back in that same order. MusicPlayListBean and
 * MusicListAdapterBean copy these fields one by one in three places: both constructors and
 * getMusicDBBean. Adding a field therefore means updating writeToParcel, the Parcel constructor
 * and all three copies.
 */
package com.bralefen.music.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MusicDBBean implements Serializable,Parcelable {
	public static final int MUSIC_PLAYED = 100;//播放中的歌曲
	public static final int MUSIC_UNDOWNLOAD = 101;//未下载的歌曲
	public static final int MUSIC_DOWNLOADED = 102; //已下载的歌曲

	public String id;
	public int type;
	public String userID;
	public String sdCardPath;
	public int versionCode;
	public String singer;
	public String content;
	public String musicName;
	public long createTime;
	public long musicLength;
	public int played;
	public String musicPath;
	public String lyricsPath;
	public String sdCardPathLyrics;
	public String json;
	public String musicIconPath;

	/**
	 * getMusicDBBean in MusicPlayListBean calls this, and both subclass constructors call it
	 * implicitly before copying fields.
	 */
	public MusicDBBean(){
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeInt(this.type);
		dest.writeString(this.userID);
		dest.writeString(this.sdCardPath);
		dest.writeInt(this.versionCode);
		dest.writeString(this.singer);
		dest.writeString(this.content);
		dest.writeString(this.musicName);
		dest.writeLong(this.createTime);
		dest.writeLong(this.musicLength);
		dest.writeInt(this.played);
		dest.writeString(this.musicPath);
		dest.writeString(this.lyricsPath);
		dest.writeString(this.sdCardPathLyrics);
		dest.writeString(this.json);
		dest.writeString(this.musicIconPath);
	}
	/**
	 * Only values are stored, not field names, so a Parcel not written by writeToParcel misreads
	 * fields without any error. This constructor is public, so other code can rebuild a song from
	 * a Parcel directly.
	 */
	public MusicDBBean(Parcel in) {
		this.id = in.readString();
		this.type = in.readInt();
		this.userID = in.readString();
		this.sdCardPath = in.readString();
		this.versionCode = in.readInt();
		this.singer = in.readString();
		this.content = in.readString();
		this.musicName = in.readString();
		this.createTime = in.readLong();
		this.musicLength = in.readLong();
		this.played = in.readInt();
		this.musicPath = in.readString();
		this.lyricsPath = in.readString();
		this.sdCardPathLyrics = in.readString();
		this.json = in.readString();
		this.musicIconPath = in.readString();
	}

	/**
	 * createFromParcel hands the Parcel to the public constructor above, and newArray sizes the
	 * arrays that Parcel uses for typed arrays.
	 */
	public static final Creator<MusicDBBean> CREATOR = new Creator<MusicDBBean>() {
		@Override
		public MusicDBBean createFromParcel(Parcel source) {
			return new MusicDBBean(source);
		}

		@Override
		public MusicDBBean[] newArray(int size) {
			return new MusicDBBean[size];
		}
	};
}
