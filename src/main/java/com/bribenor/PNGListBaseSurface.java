/*
 * Plays a PNG sequence described by a config in a directory and read through MTGiftInfoManager.
 * The manager supplies each next frame path, the repeat count, the frame duration and the image
 * geometry. init() checks the path exists, runs the parent init and loads the config. It then
 * starts the decode thread with the first image's size and a rate of 1000 divided by the frame
 * duration in ms. setViewportOnTarget() turns the LANDSCAPE and PORTRAIT modes into a FULL
 * viewport, placed from the config's image type, start position and inverse flag.
 */
package com.bribenor;

import com.welsatix.image.MTGiftInfoManager;
import com.welsatix.utils.MTFileUtils;
import com.nativecore.utils.LogDebug;

/**
 * PNGListBaseSurface.
 * 用于PNG图片序列，配置文件由MTGiftInfoManager读取。
 * 帧率 = 1000 / MTGiftInfoManager.getImageDurationInMS()
 */
public class PNGListBaseSurface extends PicturesBaseSurface {
    private static final String TAG = "BaseRender.PNGListBaseSurface";
    /**
     * Holds the loaded sequence config. It is null before init() and after release(), and then
     * getNextPictureUrl() returns null, which the decode thread treats as end of sequence.
     */
    private MTGiftInfoManager mGiftInfoManager;

    @Override
    protected String getNextPictureUrl() {
        return mGiftInfoManager != null ? mGiftInfoManager.getNextImageUrl() : null;
    }

    /**
     * 对设置一个PNG序列。
     * @param listener 注册监听，不能为null。
     * @param picturesUrl 图片序列所在的目录，不能为null。
     * @param repeatTimes 重复次数。
     * @return 0 = 成功。
     *         -1 = 失败。
     *         -101 = picturesUrl不存在。
     *         -102 = 配置错误或启动解码线程失败。
     */
    public int init(String picturesUrl, int repeatTimes, PicturesBaseSurfaceListener listener) {
        if(picturesUrl == null || listener == null) {
            LogDebug.e(TAG, "init() error! picturesUrl = " + picturesUrl + ", listener = " + listener);
            return -1;
        }

        if(!MTFileUtils.isPathExists(picturesUrl)) {
            LogDebug.e(TAG, "init() error! (!MTFileUtils.isPathExists())");
            return -101;
        }

        int ret = super.init(listener);
        if(ret < 0) {
            return ret;
        }

        mGiftInfoManager = new MTGiftInfoManager();
        ret = mGiftInfoManager.initWithLocalConfig(picturesUrl);
        if(ret != 0) {
            LogDebug.e(TAG, "init() error! mGiftInfoManager.initWithLocalConfig() = " + ret);
            release();
            // A -23 result from the manager maps to PICTURES_ERROR_CODE_FILE_NOT_EXIST (-101); any
            // other nonzero result becomes -102.
            return ret == -23 ? -101 : -102;
        }

        mGiftInfoManager.setRepeatTimes(repeatTimes);
        // The frame rate comes from integer division: 40 ms gives 25 fps and 33 ms gives 30. A
        // duration above 1000 ms gives 0, which startDecodeThread() rejects, so init returns -102.
        final int imageDurationInMS = mGiftInfoManager.getImageDurationInMS();
        // The non-positive check runs first, so the division below never divides by zero.
        if(imageDurationInMS <= 0
            || startDecodeThread(mGiftInfoManager.getGiftImageWidth(0),
                                    mGiftInfoManager.getGiftImageHeight(0),
                                    1000/imageDurationInMS) < 0) {
            release();
            return -102;
        }

        return 0;
    }

    /**
     * 释放PNGListBaseSurface资源。
     * 注意，调用此方法之后仍然可以再次调用init方法。
     * 必须在getWorkThread()所标识的线程中调用。
     */
    @Override
    public void release() {
        if(getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        // The parent release stops the decode thread before the manager is released, so the thread
        // no longer asks it for paths.
        super.release();
        if(mGiftInfoManager != null) {
            mGiftInfoManager.release();
            mGiftInfoManager = null;
        }
    }

    /**
     * 伸缩或平移BaseRender的可视范围，从而改变最终的显示效果。
     * 必须在getWorkThread()所标识的线程中调用。
     * @param sourceBaseSurface 目标Surface。
     * @param displayMode 显示模式；LANDSCAPE和PORTRAIT按礼物图片配置计算可视区域。
     * @param x BaseRender可视区域左下角X坐标。
     * @param y BaseRender可视区域左下角Y坐标。
     * @param width BaseRender可视区域的像素宽度。
     * @param height BaseRender可视区域的像素高度。
     * @return 0 = 成功。
     *         -1 = 失败。
     */
    @Override
    public int setViewportOnTarget(BaseSurface sourceBaseSurface, BaseRender.DisplayMode displayMode,
                                    int x, int y, int width, int height) {
        if(getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setViewportOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // Only LANDSCAPE and PORTRAIT are rewritten; any other mode and its rectangle go to the
        // parent unchanged.
        BaseRender.DisplayMode displayMode1 = displayMode;
        if(displayMode1 == BaseRender.DisplayMode.LANDSCAPE || displayMode1 == BaseRender.DisplayMode.PORTRAIT) {
            final int w = mGiftInfoManager.getGiftImageWidth(0);
            final int h = mGiftInfoManager.getGiftImageHeight(0);
            final int type = mGiftInfoManager.getGiftImageType(0);

            double linearStartOfGiftImage;
            int giftWidth;
            int giftHeight;
            // Type 0 fits the first image to the target. LANDSCAPE keeps the target height and
            // scales the width; PORTRAIT keeps the width and scales the height. For example, a
            // 400x800 image on a 1080x1920 target in PORTRAIT gives 1080x2160.
            if(type == 0) {
                linearStartOfGiftImage = mGiftInfoManager.getGiftImageStartY(0);
                if(displayMode1 == BaseRender.DisplayMode.LANDSCAPE) {
                    giftWidth = w * height / h;
                    giftHeight = height;
                } else {
                    giftWidth = width;
                    giftHeight = h * width / w;
                }
            } else {
                if(displayMode1 == BaseRender.DisplayMode.LANDSCAPE) {
                    linearStartOfGiftImage = mGiftInfoManager.getGiftLandscapeStartY(0);
                } else {
                    linearStartOfGiftImage = mGiftInfoManager.getGiftPortraitStartY(0);
                }

                // Types 1 and 2 take the shorter or longer side of the target as the width and
                // keep the image's aspect ratio. For example, a 400x300 image of type 1 on
                // 1080x1920 gives 1080x810. Any other type returns -1 before the parent is called.
                switch (type) {
                    case 1: {
                        giftWidth = Math.min(width, height);
                        break;
                    }
                    case 2: {
                        giftWidth = Math.max(width, height);
                        break;
                    }
                    default: {
                        return -1;
                    }
                }

                giftHeight = h * giftWidth / w;
            }

            // 居中显示
            x = (width - giftWidth) / 2;
            displayMode1 = BaseRender.DisplayMode.FULL;

            // The start value is a fraction of the target height. With inverse 0, height 1920,
            // start 0.25 and giftHeight 810 give y = 1440 - 810 = 630; otherwise y = 1920 * 0.25 =
            // 480.
            y = mGiftInfoManager.getGiftImageInverse(0) == 0
                    ? (int)(height * (1.0 - linearStartOfGiftImage) - giftHeight)
                    : (int)(height * linearStartOfGiftImage);

            width = giftWidth;
            height = giftHeight;
        }

        return super.setViewportOnTarget(sourceBaseSurface, displayMode1, x, y, width, height);
    }
}
