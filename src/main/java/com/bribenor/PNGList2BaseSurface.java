/*
 * Plays a PNG sequence at a fixed integer frame rate, taking each frame's path from the caller one
 * at a time. init() wraps the caller's listener in a PicturesBaseSurfaceListener, so state
 * callbacks arrive without the surface argument. It then stores the listener and starts the decode
 * thread with the given picture size and rate. The decode thread asks getNextPictureUrl() for each
 * frame, which forwards to onGetNextPictureUrl(); a null path ends playback.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

/**
 * PNGList2BaseSurface
 * 用于PNG图片序列，帧率为整数，回调函数中动态更新下一帧图片
 */
public class PNGList2BaseSurface extends PicturesBaseSurface {
    private static final String TAG = "BaseRender.PNGList2BaseSurface";

    @Override
    protected String getNextPictureUrl() {
        // Called from the decode thread, so the caller's onGetNextPictureUrl() runs on that
        // thread, not the work thread.
        return mListener.onGetNextPictureUrl();
    }

    /**
     * PNGList2BaseSurface初始化
     * @param pictureWidth 图片宽度
     * @param pictureHeight 图片高度
     * @param frameRate 帧率
     * @param listener 注册监听，不能为null。
     * @return 0 = 成功。
     *         <0 = 失败。
     *          -1 = 参数错误或初始化失败。
     *          -102 = 启动解码线程失败。
     */
    public int init(int pictureWidth, int pictureHeight, int frameRate, PNGList2BaseSurfaceListener listener) {
        if(pictureWidth <= 0 || pictureHeight <= 0 || frameRate <= 0 || listener == null) {
            LogDebug.e(TAG, "init() error! (pictureWidth <= 0 || pictureHeight <= 0 || frameRate <= 0 || listener == null)");
            return -1;
        }

        // The wrapper reads mListener when a state change arrives, not when it is built, so it
        // forwards to whatever listener is stored at that time.
        PicturesBaseSurfaceListener internalPicturesBaseSurfaceListener = new PicturesBaseSurfaceListener() {
            @Override
            public void onPicturesStateChanged(PicturesBaseSurface picturesBaseSurface, int state, int errorCode) {
                mListener.onPicturesStateChanged(state, errorCode);
            }
        };
        int ret = super.init(internalPicturesBaseSurfaceListener);
        if(ret < 0) {
            return ret;
        }

        // Stored before the decode thread starts, because that thread reads mListener on its first
        // frame request.
        mListener = listener;

        if(startDecodeThread(pictureWidth, pictureHeight, frameRate) < 0) {
            // release() undoes super.init() and clears the listener before -102 is returned.
            release();
            return -102;
        }

        return 0;
    }

    /**
     * 释放PNGList2BaseSurface资源。
     * 注意，调用此方法之后仍然可以再次调用init方法。
     * 必须在getWorkThread()所标识的线程中调用。
     */
    @Override
    public void release() {
        super.release();
        // Cleared after super.release(), which on the work thread waits for the decode thread to
        // exit first.
        mListener = null;
    }

    private PNGList2BaseSurfaceListener mListener;

    /**
     * 接口：PNGList2BaseSurfaceListener</br>
     */
    public interface PNGList2BaseSurfaceListener{
        /**
         * 状态回调，下列状态之一：</br>
         * -0 = eof，PNGList2BaseSurfaceListener不再执行。</br>
         * -1 = 出错。</br>
         * 在PICTURES_STATE_EOF状态时，errorCode为PICTURES_ERROR_CODE_OK，</br>
         * 表示图片列表全部播放完毕；在PICTURES_STATE_ERROR状态时，</br>
         * errorCode表示所出现的错误。</br>
         * @param state 上述状态之一。
         * @param errorCode 0 = 表示图片列表全部播放完毕。
         *              -103 = 图片解码出错。
         */
        void onPicturesStateChanged(int state, int errorCode);

        /**
         * 动态更新图片路径
         * @return url 更新图片路径。
         *              null = 表示播放完毕
         */
        String onGetNextPictureUrl();
    }
}
