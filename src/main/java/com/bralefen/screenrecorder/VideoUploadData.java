/*
 * Holds one video's upload parameters as a Parcelable, so they can travel in an intent extra such
 * as upload_data. Setters return this for chaining, and create starts a chain with the mode set.
 * writeToParcel and the Parcel constructor must list the same 16 fields in the same order, or
 * every field after a mismatch is read wrongly.
 */
package com.bralefen.screenrecorder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideoUploadData implements Parcelable {

	/**
	 * Values stored in mode; only MODE_PERSON_VIDEO (101) is singled out, by isPengpengVideo.
	 */
	public final static int MODE_COMMON_VIDEO = 1;
	public final static int MODE_RECORD_SCREEN_VIDEO = 2;
	public final static int MODE_RECORD_SCREEN_MV = 3;
	public final static int MODE_RECORD_FESTIVAL = 4;
	public final static int MODE_RECORD_DAKA = 5;
	public final static int MODE_VIDEO_LOCAL = 6;
	public final static int MODE_MV = 7;
	public final static int MODE_ALBUM = 8;
	public final static int MODE_PERSON_VIDEO = 101;

	private int mode;

	private String video;

	private String cover;

	private long duration;

	private int width;

	private int height;

	private ArrayList<String> labels;

	private String title;

	/**
	 * positionOn and autoSave start true and from starts at -1, and parceling keeps them;
	 * VideoUploadActivity replaces a from of -1 with 2 when building share info.
	 */
	private boolean positionOn = true;

	private boolean autoSave = true;

	private int from = -1;

	private String source = null;// 视频来源

	/**
	 * Public, and read and written directly by VideoUploadActivity and the Parcel constructor,
	 * unlike the other fields.
	 */
	public int pluginType = 0;//视频插件类别

	private String savePath;

	public VideoUploadData() {
	}

	public ArrayList<String> getLabels() {
		return labels;
	}

	public VideoUploadData setLabels(ArrayList<String> labels) {
		this.labels = labels;
		return this;
	}

	public boolean isPositionOn() {
		return positionOn;
	}

	public void setPositionOn(boolean positionOn) {
		this.positionOn = positionOn;
	}

	/**
	 * ORs flags into pluginType instead of replacing it, so setting 1 and then 4 leaves 5; the
	 * only way to clear a flag is to assign the public field.
	 */
	public VideoUploadData setPlugin(int pluginType) {
		this.pluginType |= pluginType;
		return this;
	}

	/**
	 * Shorthand for a new object with only the mode set; every other field keeps its default.
	 */
	public static VideoUploadData create(int what) {
		return new VideoUploadData().setMode(what);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mode);
		dest.writeString(video);
		dest.writeString(cover);
		dest.writeLong(duration);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeStringList(labels);
		dest.writeString(title);
		dest.writeByte(positionOn ? (byte) 1 : (byte) 0);
		dest.writeByte(autoSave ? (byte) 1 : (byte) 0);
		dest.writeInt(from);
		dest.writeString(source);
		dest.writeInt(pluginType);
		dest.writeInt(videoShape);
		dest.writeString(savePath);
		dest.writeString(festival_theme);
	}

	public String getCover() {
		return cover;
	}

	protected VideoUploadData(Parcel in) {
		mode = in.readInt();
		video = in.readString();
		cover = in.readString();
		duration = in.readLong();
		width = in.readInt();
		height = in.readInt();
		labels = in.createStringArrayList();
		title = in.readString();
		positionOn = in.readByte() != 0;
		autoSave = in.readByte() != 0;
		from = in.readInt();
		source = in.readString();
		pluginType = in.readInt();
		videoShape = in.readInt();
		savePath = in.readString();
		festival_theme = in.readString();
	}

	public static final Creator<VideoUploadData> CREATOR = new Creator<VideoUploadData>() {
		@Override
		public VideoUploadData createFromParcel(Parcel source) {
			return new VideoUploadData(source);
		}

		@Override
		public VideoUploadData[] newArray(int size) {
			return new VideoUploadData[size];
		}
	};

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

	public VideoUploadData setTitle(String title) {
		this.title = title;
		return this;
	}

	public VideoUploadData setCover(String cover) {
		this.cover = cover;
		return this;
	}

	public long getDuration() {
		return duration;
	}

	public VideoUploadData setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public int getHeight() {
		return height;
	}

	public VideoUploadData setHeight(int height) {
		this.height = height;
		return this;
	}

	public int getMode() {
		return mode;
	}

	public VideoUploadData setMode(int mode) {
		this.mode = mode;
		return this;
	}

	public String getVideo() {
		return video;
	}

	public VideoUploadData setVideo(String video) {
		this.video = video;
		return this;
	}

	public int getWidth() {
		return width;
	}

	public VideoUploadData setWidth(int width) {
		this.width = width;
		return this;
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public VideoUploadData setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
		return this;
	}

	public VideoUploadData setSource(String source) {
		this.source = source;
		return this;
	}

	public VideoUploadData setFrom(int from) {
		this.from = from;
		return this;
	}

	public int getFrom() {
		return from;
	}

	/**
	 * Declared here but parceled between pluginType and savePath; what matters is its place in the
	 * parcel order, not its place in the source.
	 */
	private int videoShape;//视频大小比例

	public int getVideoShape() {
		return videoShape;
	}

	public VideoUploadData setVideoShape(int videoShape) {
		this.videoShape = videoShape;
		return this;
	}

	public String getSavePath() {
		return savePath;
	}

	public VideoUploadData setSavePath(String savePath) {
		this.savePath = savePath;
		return this;
	}

	private String festival_theme;

	public String getFestival_theme() {
		return festival_theme;
	}

	public VideoUploadData setFestival_theme(String festival_theme) {
		this.festival_theme = festival_theme;
		return this;
	}

	/**
	 * True only for MODE_PERSON_VIDEO (101).
	 */
	public static boolean isPengpengVideo(int mode){
		if(mode==MODE_PERSON_VIDEO){
			return true;
		}
		return false;
	}
}
