/*
 * Wraps a song record with play-list state: a playingStatus that matches the PLAYSTATUS_ codes,
 * and an inLine flag. The constructor copies every MusicDBBean field from a source song and starts
 * in the stopped state. getMusicDBBean goes the other way and builds a new plain MusicDBBean with
 * the same values.
 */
package com.bralefen.music.bean;

import java.io.Serializable;

public class MusicPlayListBean extends MusicDBBean implements Serializable{

	public static final int PLAYSTATUS_PLAYING = 1;
	public static final int PLAYSTATUS_PAUSE = 2;
	public static final int PLAYSTATUS_STOP = 3;
	/**
	 * The default is 0, which matches none of the PLAYSTATUS_ codes, but the only constructor here
	 * replaces it with 3.
	 */
	public int playingStatus = 0;
	public boolean inLine = false;

	/**
	 * musicInfoBean must not be null, because the first field read would throw
	 * NullPointerException.
	 */
	public MusicPlayListBean(MusicDBBean musicInfoBean){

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

		// 3 equals PLAYSTATUS_STOP, so every newly wrapped song starts stopped and not in line.
		playingStatus = 3;
		inLine = false;
		this.musicIconPath = musicInfoBean.musicIconPath;
	}

	/**
	 * Copies field by field, and string fields share their references, which is harmless since
	 * String is immutable. As a side effect, it also sets inLine to false on this wrapper.
	 */
	public MusicDBBean getMusicDBBean(){
		MusicDBBean musicDBBean = new MusicDBBean();

		musicDBBean.type = this.type;
		musicDBBean.userID = this.userID;
		musicDBBean.sdCardPath = this.sdCardPath;
		musicDBBean.versionCode = this.versionCode;
		musicDBBean.singer = this.singer;
		musicDBBean.content = this.content;
		musicDBBean.musicName = this.musicName;
		musicDBBean.createTime = this.createTime;
		musicDBBean.musicLength = this.musicLength;
		musicDBBean.played = this.played;
		musicDBBean.musicPath = this.musicPath;
		musicDBBean.lyricsPath = this.lyricsPath;
		musicDBBean.sdCardPathLyrics = this.sdCardPathLyrics;
		musicDBBean.json = this.json;
		musicDBBean.id = this.id;
		musicDBBean.musicIconPath = this.musicIconPath;

		inLine = false;
		return musicDBBean;
	}
}
