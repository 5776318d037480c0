/*
 * Decodes each image path into a Bitmap wrapped in a BitmapBaseSurface, so image i becomes source
 * surface i, and on request attaches a FloatHeartBaseRender for one of them to a target surface.
 * Each render lives for a fixed number of draws: the heart grows during the first mState1Duration
 * draws, then stays full size and fades during the next mState2Duration draws. Meanwhile it moves
 * vertically at a steady rate and sideways at a speed re-chosen at random three times. Renders
 * returned by the target stay in mBaseRenderQueue until released, and the listener is told when
 * one finishes. init() must come first, and release(), setVisibleOnTarget() and showFloatHeart()
 * act only on the manager's work thread.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.Random;

/**
 * 漂浮在屏幕上的小心心 Source 的 Manager，用来渲染漂浮在屏幕上的小心心的效果。
 */
public class FloatHeartSourcesManager extends SourceBaseSurfacesManager {

    private static final String TAG = "BaseRender.FloatHeartTexturesManager";

    /**
     * Holds the renders handed back by the target's addSourceRender(); release() drains it and
     * releaseBaseRender() removes single entries.
     */
    private ArrayList<BaseRender> mBaseRenderQueue = new ArrayList<>();
    /**
     * Kept alongside the surfaces built from them so release() can recycle every decoded bitmap.
     */
    private Bitmap[] mBitmaps; // 用来生成用作贴图的 Bitmap
    private FloatHeartBaseRenderListener mListener; // 用来监听渲染器结束的 Listener
    /**
     * Both durations count draw calls, not time, and their sum is the whole life of each heart;
     * they are divisors in the position, size and fade math of onDrawTargetSurface().
     */
    private int mState1Duration; // 从出现放大到正常大小所用的绘制次数
    private int mState2Duration; // 从正常大小到消失所用的绘制次数

    /**
     * 初始化操作。
     *
     * @param imageUrls 用来作为小心心图片的文件路径
     * @param state1Duration 从出现放大到正常大小所用的绘制次数
     * @param state2Duration 从正常大小到消失所用的绘制次数
     * @param listener 用来监听渲染器结束的 Listener
     * @return 成功返回 0，失败返回负值。
     */
    public int init(String[] imageUrls, int state1Duration, int state2Duration, FloatHeartBaseRenderListener listener) {
        // The listener is required because every finished render reports through it; nothing is
        // allocated before these checks pass.
        if (imageUrls == null || imageUrls.length <= 0 || listener == null) {
            LogDebug.e(TAG, "init() error! (imageUrls == null || imageUrls.length <= 0 || listener == null)");
            return -1;
        }

        // Base initialization runs first, and a failure here returns before any array is created.
        if (super.init() < 0) {
            return -1;
        }

        // Both arrays share the indexing of imageUrls, which is what showIndex in showFloatHeart()
        // refers to.
        mSourceBaseSurfaces = new SourceBaseSurface[imageUrls.length];
        mBitmaps = new Bitmap[imageUrls.length];
        for (int i = 0; i < imageUrls.length; i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageUrls[i]);
            // One unreadable file fails the whole init: release() recycles the bitmaps already
            // decoded and the method returns -1.
            if (bitmap == null) {
                LogDebug.e(TAG, "init() error! (BitmapFactory.decodeFile() == null)");
                release();
                return -1;
            }
            BitmapBaseSurface textureBitmapSurface = new BitmapBaseSurface();
            textureBitmapSurface.init(bitmap, false);
            mBitmaps[i] = bitmap;
            mSourceBaseSurfaces[i] = textureBitmapSurface;
        }

        // Durations and listener are stored only after every image has loaded.
        mState1Duration = state1Duration;
        mState2Duration = state2Duration;
        mListener = listener;
        return 0;
    }

    /**
     * 释放掉资源。
     */
    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        // Each render is taken off the front and released; the remove inside releaseBaseRender()
        // then finds nothing, so the loop ends when the queue is empty.
        while (!mBaseRenderQueue.isEmpty()) {
            BaseRender baseRender = mBaseRenderQueue.remove(0);
            if (baseRender != null) {
                releaseBaseRender(baseRender);
            }
        }

        // Bitmaps are recycled only after the renders that draw them have been released.
        if (mBitmaps != null) {
            for (int i = 0; i < mBitmaps.length; i++) {
                if (mBitmaps[i] != null) {
                    mBitmaps[i].recycle();
                    mBitmaps[i] = null;
                }
            }
            mBitmaps = null;
        }

        mListener = null;

        super.release();
    }

    /**
     * Drops one render from the queue and releases it; a render that is not in the queue is still
     * released.
     */
    public void releaseBaseRender(BaseRender baseRender) {
        if (baseRender != null) {
            mBaseRenderQueue.remove(baseRender);
            baseRender.release();
        }
    }

    /**
     * Shows or hides only the queued renders whose target is targetSurface; returns -1 off the
     * work thread, otherwise 0 even when nothing matched.
     */
    public int setVisibleOnTarget(BaseSurface targetSurface, boolean visible) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setVisible() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        for (BaseRender baseRender : mBaseRenderQueue) {
            if (baseRender != null && baseRender.isTargetSurface(targetSurface)) {
                baseRender.setVisible(visible);
            }
        }
        return 0;
    }

    /**
     * 显示一个漂浮的心形。
     *
     * @param showIndex 要显示第几个心形图片的索引（对应于 imageUrls 的索引）
     * @param targetSurface 要显示到的目标 BaseSurface
     * @param viewX 用来显示控制的区域左边位置
     * @param viewY 用来显示控制的区域顶部位置
     * @param viewWidth 用来显示控制的区域宽度
     * @param viewHeight 用来显示控制的区域高度
     * @param floatHeartWidth 漂浮的心的最大宽度
     * @param floatHeartHeight 漂浮的心的最大高度
     * @return FloatHeartBaseRender，如果出现错误，则返回 null
     */
    public BaseRender showFloatHeart(int showIndex, BaseSurface targetSurface,
                                                         int viewX, int viewY, int viewWidth, int viewHeight,
                                                         int floatHeartWidth, int floatHeartHeight) {
        if (getWorkThread() != Thread.currentThread() || mSourceBaseSurfaces == null) {
            LogDebug.e(TAG, "showFloatHeart() error! (getWorkThread() != Thread.currentThread() " +
                    "|| mSourceBaseSurfaces == null)");
            return null;
        }
        // showIndex picks one decoded image, so it must index the arrays built in init().
        if (showIndex < 0 || showIndex >= mSourceBaseSurfaces.length) {
            LogDebug.e(TAG, "showFloatHeart() error! index = " + showIndex
                    + ", mSourceBaseSurfaces.length = " + mSourceBaseSurfaces.length);
            return null;
        }
        // The target must share this manager's work thread, since the render is drawn on it.
        if (targetSurface == null || targetSurface.getWorkThread() != getWorkThread()) {
            LogDebug.e(TAG, "showFloatHeart() error! (targetSurface == null || targetSurface.getWorkThread() != getWorkThread())");
            return null;
        }
        // The heart must fit inside the view area, or the horizontal clamps in
        // onDrawTargetSurface() could not keep it inside.
        if (floatHeartWidth > viewWidth || floatHeartHeight > viewHeight) {
            LogDebug.e(TAG, "showFloatHeart() error! viewWidth = " + viewWidth + ", viewHeight = " + viewHeight
                    + ", maxFloatHeartWidth = " + floatHeartWidth + ", maxFloatHeartHeight = " + floatHeartHeight);
            return null;
        }

        BaseSurface.TargetBaseSurfaceInterface targetInterface = targetSurface.getTargetBaseSurfaceInterface();
        if (targetInterface == null) {
            LogDebug.e(TAG, "showFloatHeart() error! (targetInterface == null)");
            return null;
        }

        FloatHeartBaseRender baseRender = new FloatHeartBaseRender(viewX, viewY,
                viewWidth, viewHeight, floatHeartWidth, floatHeartHeight);
        // Only the chosen image's surface is passed as the source; the returned object, not the
        // local render, is what gets queued and handed back, and null means the target did not add
        // it.
        BaseRender newBaseRender = targetInterface.addSourceRender(null,
                new SourceBaseSurface[] {mSourceBaseSurfaces[showIndex]},
                baseRender, true);
        if (newBaseRender != null) {
            mBaseRenderQueue.add(newBaseRender);
        }

        return newBaseRender;
    }

    public interface FloatHeartBaseRenderListener {
        void onFinishShowingFloatHeart(BaseRender baseRender);
    }

    /**
     * Draw-counting render: each call to onDrawTargetSurface() is one step of the heart's life,
     * tracked by mTimer.
     */
    private class FloatHeartBaseRender extends BaseFilterBaseRender {

        /**
         * Each heart has its own generator for its sideways speeds.
         */
        Random mRandom = new Random();

        private int mViewX; // 用来显示控制的区域左边位置
        private int mViewY; // 用来显示控制的区域顶部位置
        private int mViewWidth; // 用来显示控制的区域宽度
        private int mViewHeight; // 用来显示控制的区域高度
        private int mMaxFloatHeartWidth; // 漂浮的心的最大宽度
        private int mMaxFloatHeartHeight; // 漂浮的心的最大高度
        private int mFloatHeartX; // 漂浮的心的当前中心位置 X
        private int mTimer; // 已绘制的次数

        /**
         * Horizontal pixels added to mFloatHeartX on every draw; zero until the first draw picks
         * one.
         */
        int mRandSpeed;

        /**
         * 构造函数。
         *
         * @param viewX 用来显示控制的区域左边位置
         * @param viewY 用来显示控制的区域顶部位置
         * @param viewWidth 用来显示控制的区域宽度
         * @param viewHeight 用来显示控制的区域高度
         * @param maxHeartWidth 心形的最大宽度
         * @param maxHeartHeight 心形的最大高度
         */
        FloatHeartBaseRender(int viewX, int viewY, int viewWidth, int viewHeight, int maxHeartWidth, int maxHeartHeight) {
            super(148);

            mViewX = viewX;
            mViewY = viewY;
            mViewWidth = viewWidth;
            mViewHeight = viewHeight;
            mMaxFloatHeartWidth = maxHeartWidth;
            mMaxFloatHeartHeight = maxHeartHeight;
            // The heart starts horizontally centred in the view area. Example: viewX 0 and
            // viewWidth 300 give a centre of 150.
            mFloatHeartX = viewX + viewWidth / 2;
            mTimer = 0;
            mRandSpeed = 0;
        }

        /**
         * 重写了 onDrawTargetSurface() 方法，用来实现从小变大，再漂移并渐淡消失的效果。
         */
        @Override
        protected void onDrawTargetSurface(long timestampNs) {

            // 计算心形图片渲染的 Y 轴位置，随绘制次数线性移动
            int currentY = mViewY + ((mViewHeight - mMaxFloatHeartHeight) * mTimer / (mState1Duration + mState2Duration));
            // Vertical example: viewY 100, viewHeight 500, max height 100, durations 20 and 80 and
            // mTimer 50 give currentY 100 + 400 * 50 / 100 = 300. During growth, max width 80 and
            // mTimer 5 give a 20-wide viewport starting 10 left of the centre; at mTimer 0 the
            // size is 0.
            if (mTimer < mState1Duration) { // 在从小变大过程

                // 以 mFloatHeartX 为中心，宽高按 mTimer / mState1Duration 的比例放大
                setViewport(DisplayMode.FULL, mFloatHeartX - mMaxFloatHeartWidth * mTimer / mState1Duration / 2,
                        currentY,
                        mMaxFloatHeartWidth * mTimer / mState1Duration, mMaxFloatHeartHeight * mTimer / mState1Duration);
            } else if (mTimer < mState1Duration + mState2Duration) {

                // 以最大大小显示
                setViewport(DisplayMode.FULL, mFloatHeartX - mMaxFloatHeartWidth / 2, currentY,
                        mMaxFloatHeartWidth, mMaxFloatHeartHeight);

                // 设置渐淡显示的百分比
                setPercentage((mState1Duration + mState2Duration - mTimer) * 100 / mState2Duration);
            } else {

                // 已经显示完成，什么也不做
                return;
            }

            // Reached only in the two visible phases. With durations 20 and 80 the fade percentage
            // falls from 100 at mTimer 20 to 50 at mTimer 60 and 1 at mTimer 99.
            super.onDrawTargetSurface(timestampNs);

            // 保持小心心不直线移动：在几个时间点重新随机水平速度
            if (mTimer == 0 || mTimer == mState1Duration
                    || mTimer == mState1Duration + mState2Duration / 2) {

                // The speed is spread over the rest of the phase: mState1Duration for the first
                // pick, half of mState2Duration for the two later ones.
                int state = (mTimer == 0 ? mState1Duration : mState2Duration / 2);
                // xMinSub is the signed distance to the leftmost allowed centre and xMaxSub the
                // distance to the rightmost; dividing by state gives the speed that would just
                // reach each edge, capped at 10 pixels per draw either way. Example: centre 150,
                // viewX 0, width 300, heart width 80, state 20 give -110 / 20 = -5 and 110 / 20 =
                // 5.
                int xMinSub = mViewX + mMaxFloatHeartWidth / 2 - mFloatHeartX;
                int xMinSpeed = xMinSub / state;
                xMinSpeed = (xMinSpeed < -10 ? -10 : xMinSpeed);

                int xMaxSub = mViewX + mViewWidth - mMaxFloatHeartWidth / 2 - mFloatHeartX;
                int xMaxSpeed = xMaxSub / state;
                xMaxSpeed = (xMaxSpeed > 10 ? 10 : xMaxSpeed);
                // Example: xMinSpeed -4 and xMaxSpeed 6 give nextInt(10) - 4, a speed from -4 to
                // 5. No room to move gives a speed of 0.
                int randBound = xMaxSpeed - xMinSpeed;
                if (randBound > 0) {
                    mRandSpeed = mRandom.nextInt(randBound) + xMinSpeed;
                } else {
                    mRandSpeed = 0;
                }
            }
            // The speed applies on every draw, and the two clamps below keep the heart's
            // half-width inside the view horizontally.
            mFloatHeartX += mRandSpeed;

            if (mFloatHeartX + mMaxFloatHeartWidth / 2 >= mViewX + mViewWidth) {
                mFloatHeartX = mViewX + mViewWidth - mMaxFloatHeartWidth / 2;
            }

            if (mFloatHeartX - mMaxFloatHeartWidth / 2 < mViewX) {
                mFloatHeartX = mViewX + mMaxFloatHeartWidth / 2;
            }

            // 递增已经绘制的次数
            mTimer++;

            // 最后通知调用者渲染结束
            if (mTimer >= mState1Duration + mState2Duration) {
                // Later draws return early without advancing mTimer, so this notification runs
                // once per render.
                if (mListener != null) {
                    mListener.onFinishShowingFloatHeart(this);
                }
            }
        }
    }
}
