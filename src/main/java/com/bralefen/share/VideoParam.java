/*
 * Carries the parameters of a video to share (remote and local paths, size, type and watermark
 * flag) across Android component boundaries as a `Parcelable`. `writeToParcel` and the Parcel
 * constructor must use the same field order: the two strings first, then watermark state, width,
 * height and type. The watermark state is written before the dimensions even though it is declared
 * after them.
 */
package com.bralefen.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享视频参数
 */

public class VideoParam implements Parcelable {

    // 无水印
    public static final int WATERMARK_STATE_NONE = 0;

    // 有水印
    public static final int WATERMARK_STATE_ADD = 1;

    public String mp4;
    public String localVideoPath;
    public int mVideoWidth; // 视频宽度
    public int mVideoHeight; // 视频高度
    public int mVideoType; // 视频类型

    // 是否添加水印
    public int mWatermarkState = WATERMARK_STATE_NONE;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mp4);
        dest.writeString(this.localVideoPath);
        dest.writeInt(this.mWatermarkState);
        dest.writeInt(this.mVideoWidth);
        dest.writeInt(this.mVideoHeight);
        dest.writeInt(this.mVideoType);
    }

    public static final Parcelable.Creator<VideoParam> CREATOR = new Parcelable.Creator<VideoParam>() {
        @Override
        public VideoParam createFromParcel(Parcel source) {
            return new VideoParam(source);
        }

        @Override
        public VideoParam[] newArray(int size) {
            return new VideoParam[size];
        }
    };

    public VideoParam() {
    }

    /**
     * Reads in exactly the order `writeToParcel` writes; changing the order on one side only would
     * put values into the wrong fields.
     */
    protected VideoParam(Parcel in) {
        this.mp4 = in.readString();
        this.localVideoPath = in.readString();
        this.mWatermarkState = in.readInt();
        this.mVideoWidth = in.readInt();
        this.mVideoHeight = in.readInt();
        this.mVideoType = in.readInt();
    }
}
