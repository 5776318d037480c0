/*
 * Copies a song record into a list-row model that adds an inList flag, a playingStatus and two
 * loading counters.
 */
package com.bralefen.music.bean.musclist;

import com.bralefen.music.bean.MusicDBBean;

public class MusicListAdapterBean extends MusicDBBean {
	public boolean inList = false ;
	public int playingStatus = 0;

	/**
	 * Both loading counters start at -1. The constructor leaves them, inList and playingStatus at
	 * their defaults.
	 */
	public long loadingTotal = -1;
	public long loadingCurrent = -1;
	/**
	 * Copies all sixteen MusicDBBean fields by hand. A null musicInfoBean throws
	 * NullPointerException on the first read.
	 */
	public MusicListAdapterBean(MusicDBBean musicInfoBean){

			this.type = musicInfoBean.type;
			this.userID = musicInfoBean.userID;
			this.sdCardPath = musicInfoBean.sdCardPath;
			this.versionCode = musicInfoBean.versionCode;
			this.singer = musicInfoBean.singer;
			this.content = musicInfoBean.content;
			this.musicName = musicInfoBean.musicName;
			this.createTime = musicInfoBean.createTime;
			this.musicLength = musicInfoBean.musicLength;
			this.played = musicInfoBean.played;
			this.musicPath = musicInfoBean.musicPath;
			this.lyricsPath = musicInfoBean.lyricsPath;
			this.sdCardPathLyrics = musicInfoBean.sdCardPathLyrics;
			this.json = musicInfoBean.json;
			this.id = musicInfoBean.id;
			this.musicIconPath = musicInfoBean.musicIconPath;
	}

}
