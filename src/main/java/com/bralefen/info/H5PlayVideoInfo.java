package com.bralefen.info;

/**
 * One video that an H5 page asked to play over the live picture (H5PlayVideoManager): where it
 * comes from, the page's rectangle and layer, and what the page wants done with it. Each video
 * is known by its id.
 */
public class H5PlayVideoInfo {
    public int mId;
    /** The page's callback function, told of every state change. */
    public String mVideoCallBack;
    public String mVideoType;
    public String mFilePath;
    public String mPlayUrl;
    public String mMd5;
    /** What the page asks: play, pause, stop... (1 and below play). */
    public int mVideoAction;
    public int mViewPortX;
    public int mViewPortY;
    public int mViewPortW;
    public int mViewPortH;
    /** Above 0 the video goes over the live picture, else beneath it. */
    public int mZorderIndex;
    /** Play count: 0 once, below 0 endless. */
    public int mLoop;
    public int mRenderMode;
    public boolean disableAudio = true;

    /** The key the manager keeps this video's player under. */
    public String getIdKey() {
        return String.valueOf(mId);
    }

    @Override
    public String toString() {
        return "H5PlayVideoInfo{id=" + mId + ", type=" + mVideoType + ", action=" + mVideoAction
                + ", url=" + mPlayUrl + ", file=" + mFilePath + ", z=" + mZorderIndex + ", loop=" + mLoop + "}";
    }
}
