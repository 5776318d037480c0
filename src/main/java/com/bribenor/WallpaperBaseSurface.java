/*
 * Feeds the picture source one image path at a time from a list, for as many rounds as asked. init
 * checks its arguments, starts the parent, copies the list and resets the counters under this
 * object's lock, then starts the decode thread. release releases the parent and empties the list,
 * after which no path is given.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * WallpaperBaseSurface
 * 用于贴纸图片列表：按给定帧率依次显示列表中的图片，播放完一轮后按重复次数再从头开始。
 */
public class WallpaperBaseSurface extends PicturesBaseSurface {
    private static final String TAG = "BaseRender.WallpaperBaseSurface";

    /**
     * Holds a copy, so later changes to the caller's list do not reach playback.
     */
    private final List<String> mImageList = new ArrayList<>();
    private int mRepeatTimes;
    private int mRound;
    private int mIndex;

    @Override
    protected synchronized String getNextPictureUrl() {
        if (mImageList.isEmpty()) {
            return null;
        }
        // With three paths and repeatTimes 2, the calls give the three paths twice; then mRound
        // reaches 2 and null ends playback, and because mIndex stays at the end every later call
        // also gives null.
        if (mIndex >= mImageList.size()) {
            // repeatTimes <= 0: the wallpaper loops until it is released.
            mRound++;
            if (mRepeatTimes > 0 && mRound >= mRepeatTimes) {
                return null;
            }
            mIndex = 0;
        }
        return mImageList.get(mIndex++);
    }

    /**
     * @param imageList 图片路径列表，不能为空。
     * @param pictureWidth 图片宽度。
     * @param pictureHeight 图片高度。
     * @param frameRate 帧率。
     * @param repeatTimes 播放轮数，<= 0 表示循环播放。
     * @param listener 注册监听，不能为null。
     * @return 0 = 成功；-1 = 参数错误或初始化失败；-102 = 启动解码线程失败。
     */
    public int init(List<String> imageList, int pictureWidth, int pictureHeight, int frameRate, int repeatTimes,
                    PicturesBaseSurfaceListener listener) {
        if (imageList == null || imageList.isEmpty() || pictureWidth <= 0 || pictureHeight <= 0
                || frameRate <= 0 || listener == null) {
            LogDebug.e(TAG, "init() error! imageList = " + imageList + ", size = " + pictureWidth + "x" + pictureHeight
                    + ", frameRate = " + frameRate + ", listener = " + listener);
            return -1;
        }

        int ret = super.init(listener);
        if (ret < 0) {
            return ret;
        }

        synchronized (this) {
            mImageList.clear();
            mImageList.addAll(imageList);
            mRepeatTimes = repeatTimes;
            mRound = 0;
            mIndex = 0;
        }

        if (startDecodeThread(pictureWidth, pictureHeight, frameRate) < 0) {
            // A failed decode thread undoes the parent init before -102 is returned.
            release();
            return -102;
        }
        return 0;
    }

    @Override
    public void release() {
        super.release();
        synchronized (this) {
            mImageList.clear();
        }
    }
}
