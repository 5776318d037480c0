/*
 * Saved camera or video record that is built from JSON through BaseModel and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor move every instance
 * field in one fixed order. compareTo sorts records newest first by mSaveTime. The static
 * constants are skipped by BaseModel's JSON copy because they are static and final.
 */
package com.dalvalor.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相机实体类
 */

public class CameraInfo extends BaseModel implements Parcelable, Comparable<CameraInfo> {

	@Override
	public String toString() {
		// Lists only the identifying, media and timing fields, not the edit data or PK fields.
		return "CameraInfo{" +
				"videoId='" + videoId + '\'' +
				"mHdFilePath='" + mHdFilePath + '\'' +
				", mTitle='" + mTitle + '\'' +
				", mMusicId='" + mMusicId + '\'' +
				", mAudioPath='" + mAudioPath + '\'' +
				", mMusicIconUri='" + mMusicIconUri + '\'' +
				", mSaveTime=" + mSaveTime +
				", mImagePath='" + mImagePath + '\'' +
				'}';
	}

	// 视频ID
	public String videoId;

    // 视频类型
    @SuppressWarnings("hiding")
    public static final int NORMAL = 0;
    @SuppressWarnings("hiding")
    public static final int DRAFT = 1;
    @SuppressWarnings("hiding")
    public static final int LOCALVIDEO = 2;

    public static final int TURE = 1;
    public static final int FALSE = 0;

    // 文件路径
    public String mHdFilePath;
    // 标题
    public String mTitle;
    // 音乐id
	public String mMusicId;
	public String mAudioPath;
	public long mAudioBeginPos = 0;
	public String mMusicIconUri;
    public int mImageWidth;
    public int mImageHeight;
    public long mSaveTime;
	// 缩略图路径
	public String mImagePath;
	public boolean mSelect;
	public String records;
	public String nodes;
	public String musics;
	public String files;
	public String dirs;
    //用户id
	public String userId;
	
	public long mVideoDuration;
	public String mVideoMixPath;
	//音乐初始位置
	public int musicInitPosition = 0;
	
	public String effects;
	public String actions;
	public String particleActions;
	
	public String labels;
	public int type;
	
	public int recordType;
	
	// PK相关
	public String pkVideoPath;
	
	public String pkVideoId;
	
	public String pkUserName;
	
	public String pkMessageId;
	
	public String pkMusicName;

	public int version;

	public int isPreview;
	public int isInverse;


	/**
	 * CameraInfo declares no JSONObject constructor, so BaseModel's nested-object and list parsing
	 * cannot create one from JSON.
	 */
	public CameraInfo() {
		super();
	}
	
	/**
	 * Rebuilds instances through the Parcel constructor, which must read fields in the same order
	 * that writeToParcel writes them.
	 */
	public static final Creator<CameraInfo> CREATOR = new Creator<CameraInfo>() {
		public CameraInfo createFromParcel(Parcel source) {
			return new CameraInfo(source);
		}
	
		public CameraInfo[] newArray(int size) {
			return new CameraInfo[size];
		}
	};
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.videoId);
		dest.writeString(this.mHdFilePath);
		dest.writeString(this.mTitle);
		dest.writeString(this.mMusicId);
		dest.writeString(this.mAudioPath);
		dest.writeLong(this.mAudioBeginPos);
		dest.writeString(this.mMusicIconUri);
		dest.writeLong(this.mSaveTime);
		dest.writeString(this.mImagePath);
		// The boolean travels as one byte, 1 for true and 0 for false.
		dest.writeByte(this.mSelect ? (byte) 1 : (byte) 0);
		dest.writeString(this.records);
		dest.writeString(this.nodes);
		dest.writeString(this.musics);
		dest.writeString(this.files);
		dest.writeString(this.dirs);
		dest.writeString(this.userId);
		dest.writeInt(this.musicInitPosition);
		dest.writeString(effects);
		dest.writeString(actions);
		dest.writeString(particleActions);
		dest.writeInt(this.type);
		dest.writeInt(this.recordType);
		dest.writeString(this.pkVideoPath);
		dest.writeString(this.pkVideoId);
		dest.writeString(this.pkUserName);
		dest.writeString(this.pkMessageId);
		dest.writeString(this.pkMusicName);
		dest.writeInt(this.version);
		dest.writeInt(this.isPreview);
		dest.writeInt(this.isInverse);
		dest.writeString(this.labels);
		dest.writeInt(this.mImageWidth);
		dest.writeInt(this.mImageHeight);
		dest.writeString(this.mVideoMixPath);
		dest.writeLong(this.mVideoDuration);
	}

	// 按保存时间倒序排列
	@Override
	public int compareTo(CameraInfo another) {
		// Example: this.mSaveTime 2000 and another.mSaveTime 1000 give l = 1000 and a result of
		// -1, so the newer record sorts first; equal times give 0.
		long l = this.mSaveTime - another.mSaveTime;
		if(l > 0) {
			return -1;
		}
		else if(l < 0) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; the parcel values replace the
	 * field initializers of mAudioBeginPos and musicInitPosition.
	 */
	protected CameraInfo(Parcel in) {
		this.videoId = in.readString();
		this.mHdFilePath = in.readString();
		this.mTitle = in.readString();
		this.mMusicId = in.readString();
		this.mAudioPath = in.readString();
		this.mAudioBeginPos = in.readLong();
		this.mMusicIconUri = in.readString();
		this.mSaveTime = in.readLong();
		this.mImagePath = in.readString();
		// Any non-zero byte reads back as true.
		this.mSelect = in.readByte() != 0;
		this.records = in.readString();
		this.nodes = in.readString();
		this.musics = in.readString();
		this.files = in.readString();
		this.dirs = in.readString();
		this.userId = in.readString();
		this.musicInitPosition = in.readInt();
		this.effects = in.readString();
		this.actions = in.readString();
		this.particleActions = in.readString();
		this.type = in.readInt();
		this.recordType = in.readInt();
		this.pkVideoPath = in.readString();
		this.pkVideoId = in.readString();
		this.pkUserName = in.readString();
		this.pkMessageId = in.readString();
		this.pkMusicName = in.readString();
		this.version = in.readInt();
		this.isPreview = in.readInt();
		this.isInverse = in.readInt();
		this.labels = in.readString();
		this.mImageWidth = in.readInt();
		this.mImageHeight = in.readInt();
		this.mVideoMixPath = in.readString();
		this.mVideoDuration = in.readLong();
	}
}
