/*
 * A serializable bundle of settings for one recording or sharing job. A static factory fixes the
 * source type, and setters fill in the rest. Some setters return the object so calls can be
 * chained. Others return void: setShareSource, setOutputDir, setTimestamp, setPlayMode,
 * setFilterName and every setter in the live-clip block. A chain therefore has to end before any
 * of those is called.
 */
package com.bralefen.screenrecorder;

import com.bralefen.effvideo.LocalVideoInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleData implements Serializable {

    /**
     * Only the source type is set. Every other field keeps its declared default, so index is -1,
     * enabled is true, orientation is 1, playMode is 1 and flags is 0.
     */
    public static BundleData ofType(int sourceType) {
        BundleData data = new BundleData();
        data.setSourceType(sourceType);
        return data;
    }

    /**
     * Same as ofType(2), and isSourceTypeTwo() on the result returns true.
     */
    public static BundleData ofTypeTwo() {
        BundleData data = new BundleData();
        data.setSourceType(2);
        return data;
    }

    /**
     * Same as ofType(3), and isSourceTypeThree() on the result returns true.
     */
    public static BundleData ofTypeThree() {
        BundleData data = new BundleData();
        data.setSourceType(3);
        return data;
    }

    /**
     * This field is public and also has a chained setter, so writing it directly and calling
     * setLiveId store the same thing.
     */
    public String liveId;
    private String shareSource;
    private String previewUrl;
    private String outputDir;
    private String content;
    private String coverUrl;
    private String shareUrl;
    private boolean muted = false;
    private String audioPath;
    private boolean enabled = true;
    private long timestamp = 0;

    private int duration;
    private int bitrate;
    private int quality;
    /**
     * Starts at -1, not 0, so getIndex() returns -1 until setIndex is called.
     */
    private int index = -1;
    private String subtitle = null;
    /**
     * This field is public and is written by addFlags with bitwise OR. Bits are only ever added
     * through the methods here; clearing one takes a direct write to the field.
     */
    public int flags = 0;
    private String filterName;

    private int playMode = 1;

    /**
     * setVideos stores the caller's list reference and getVideos hands back that same list. Later
     * changes to the list through either side show up in both.
     */
    private ArrayList<LocalVideoInfo> videos;
    private String videoPath;

    private String title;
    /**
     * Left at 0 when the object is made with new instead of a factory, and 0 matches none of the
     * source-type checks below.
     */
    private int sourceType;
    // 1 横屏, 2 竖屏
    private int orientation = 1;
    private String extraInfo;

    public String imageUrl;
    public String shareTitle;
    public String shareDesc;

    public boolean isMuted() {
        return muted;
    }

    /**
     * True for 1, 4 or 5. Types 2 and 3 have their own checks, and any other value, 0 included,
     * makes all three checks false.
     */
    public boolean isSourceTypeMulti() {
        return sourceType == 1 || sourceType == 4
                || sourceType == 5;
    }

    public boolean isSourceTypeThree() {
        return sourceType == 3;
    }

    public boolean isSourceTypeTwo() {
        return sourceType == 2;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only 1 and 2 are recognised. Any other value stored by setOrientation makes both isLandscape
     * and isPortrait false.
     */
    public boolean isLandscape() {
        return orientation == 1;
    }

    public boolean isPortrait() {
        return orientation == 2;
    }

    public BundleData setLiveId(String liveId) {
        this.liveId = liveId;
        return this;
    }

    public BundleData setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public void setShareSource(String shareSource) {
        this.shareSource = shareSource;
    }

    public BundleData setContent(String content) {
        this.content = content;
        return this;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public BundleData setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public BundleData setIndex(int index) {
        this.index = index;
        return this;
    }

    public BundleData setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public BundleData setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public BundleData setVideos(ArrayList<LocalVideoInfo> videos) {
        this.videos = videos;
        return this;
    }

    public BundleData setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }
    public BundleData setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * The argument goes into shareTitle; there is no separate share-text field.
     */
    public BundleData setShareText(String shareTitle){
        this.shareTitle = shareTitle;
        return this;
    }

    public BundleData setShareDesc(String shareDesc){
        this.shareDesc = shareDesc;
        return this;
    }

    /**
     * ORs the bits in rather than replacing them. For example, addFlags(1) then addFlags(4) leaves
     * flags at 5, and repeating a bit changes nothing.
     */
    public BundleData addFlags(int flags) {
        this.flags |= flags;
        return this;
    }

    public BundleData setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * No range check is done here, so values other than 1 and 2 are stored as given.
     */
    public BundleData setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Returns void, unlike most setters around it, so it ends a builder chain.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public BundleData setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public BundleData setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }


    public BundleData setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        return this;
    }

    public BundleData setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
        return this;
    }

    public String getShareSource() {
        return shareSource;
    }

    public BundleData setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public BundleData setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        return this;
    }

    public String getContent() {
        return content;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public BundleData setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public ArrayList<LocalVideoInfo> getVideos() {
        return videos;
    }

    public int getSourceType() {
        return sourceType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public int getPlayMode() {
        return playMode;
    }

    public String getFilterName() {
        return filterName;
    }

    public int getQuality() {
        return quality;
    }

    // what a live clip's post carries (LiveRecordView sets them)
    private String waterMarkPath;
    /**
     * Like every field in this block, this is written only through a void setter, so none of these
     * setters can be chained.
     */
    private String uid;
    private String authorName;
    private String coverText;
    private String nickname;
    private String roomId;
    private int userLevel;
    private long streamStartTime;
    private String videoId;
    private String videoUrl;
    /**
     * Width and height stay 0 until their setters are called.
     */
    private int width;
    private int height;

    public void setWaterMarkPath(String waterMarkPath) {
        this.waterMarkPath = waterMarkPath;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCoverText(String coverText) {
        this.coverText = coverText;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public void setStreamStartTime(long streamStartTime) {
        this.streamStartTime = streamStartTime;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
