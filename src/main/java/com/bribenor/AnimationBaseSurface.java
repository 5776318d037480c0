/*
 * Plays a numbered PNG frame sequence on top of BitmapBaseSurface. init checks the arguments,
 * initialises the base surface and loads the first frame. Each onDrawSurface call then draws the
 * current bitmap before loading the next frame for the following draw. Once the last index has
 * been loaded, no further frames are decoded and the surface keeps showing the last bitmap it was
 * given.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nativecore.utils.LogDebug;

public class AnimationBaseSurface extends BitmapBaseSurface {

    private static final String TAG = "BaseRender.AnimationBaseSurface";

    private String mAnimationUrl;
    private int mAnimationTimer;
    private int mAnimationFirst;
    private int mAnimationDuration;

    /**
     * Builds the path as prefix, index and ".png", with the index running from mAnimationFirst up
     * to and including mAnimationDuration; for example, first 3 and duration 5 yields frames 3, 4
     * and 5, then null.
     */
    private Bitmap getNextBitmap() {
        int fileIndex = mAnimationFirst + mAnimationTimer;
        if (fileIndex <= mAnimationDuration) {
            mAnimationTimer++;
            return BitmapFactory.decodeFile(mAnimationUrl + fileIndex + ".png");
        }
        return null;
    }

    public AnimationBaseSurface() { }

    public int init(String animationUrl, int animationFirst, int animationDuration) {
        if ((animationUrl == null) || (animationFirst > animationDuration)) {
            LogDebug.e(TAG, "init() error!" +
                            " animationUrl = " + animationUrl +
                            ", animationFirst = " + animationFirst +
                            ", animationDuration = " + animationDuration);
            return -1;
        }
        // Runs only after the argument checks pass, so a bad URL or range leaves the base surface
        // uninitialised.
        if (super.init() < 0) {
            return -1;
        }
        mAnimationUrl = animationUrl;
        mAnimationFirst = animationFirst;
        mAnimationDuration = animationDuration;
        // Resetting the counter makes a repeated init restart from the first frame.
        mAnimationTimer = 0;
        Bitmap bitmap = getNextBitmap();
        if (bitmap != null) {
            setBitmap(bitmap, true);
        }
        return 0;
    }

    @Override
    protected int onDrawSurface(long nanosecond) {
        // The base class draws before the next frame is loaded, so the frame set here appears on
        // the next call.
        int result = super.onDrawSurface(nanosecond);
        Bitmap bitmap = getNextBitmap();
        if (bitmap != null) {
            setBitmap(bitmap, true);
        }
        return result;
    }

    @Override
    public void release() {
        // Only the work thread may release; any other caller returns early and leaves every field
        // unchanged.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error!" +
                            " (getWorkThread() != Thread.currentThread())");
            return ;
        }
        mAnimationUrl = null;
        super.release();
    }
}
