package com.utils.base;

import android.view.MotionEvent;

import com.bribenor.BaseRender;

/**
 * Turns the touches of a view that shows a render surface into points of the render's picture.
 * The view layout is the part of the view where the surface shows (view pixels), the surface size
 * is the surface's own pixels and the viewport is where the render's picture lies on the surface.
 * A touch reaches the callback as x and y ratios (0..1) of the picture, its radius as a ratio of
 * the picture's width; until all three are known, touches are dropped. A gesture starts only with
 * a finger put down on the picture.
 */
public class BaseTouch2 {

    public interface TouchCallback {
        void onTouchDown(float x, float y);

        void onTouchMove(float x, float y, float radius);

        void onTouchUp();
    }

    private TouchCallback mCallback;
    private int mViewLeft;
    private int mViewTop;
    private int mViewWidth;
    private int mViewHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int mViewportX;
    private int mViewportY;
    private int mViewportWidth;
    private int mViewportHeight;
    private boolean mTouching;

    public void init(TouchCallback callback) {
        mCallback = callback;
        mTouching = false;
    }

    public void release() {
        mCallback = null;
        mTouching = false;
    }

    public void setSurfaceSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    public void setViewport(BaseRender.DisplayMode mode, int x, int y, int width, int height) {
        mViewportX = x;
        mViewportY = y;
        mViewportWidth = width;
        mViewportHeight = height;
    }

    public void setViewLayout(int left, int top, int width, int height) {
        mViewLeft = left;
        mViewTop = top;
        mViewWidth = width;
        mViewHeight = height;
    }

    public void onTouchEvent(MotionEvent event) {
        TouchCallback callback = mCallback;
        if (callback == null || event == null || mViewWidth <= 0 || mViewHeight <= 0
                || mSurfaceWidth <= 0 || mSurfaceHeight <= 0 || mViewportWidth <= 0 || mViewportHeight <= 0) {
            return;
        }
        // view pixels -> surface pixels -> ratios of the picture in the viewport
        float scaleX = mSurfaceWidth / (float) mViewWidth;
        float scaleY = mSurfaceHeight / (float) mViewHeight;
        float x = ((event.getX() - mViewLeft) * scaleX - mViewportX) / mViewportWidth;
        float y = ((event.getY() - mViewTop) * scaleY - mViewportY) / mViewportHeight;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (x >= 0 && x <= 1 && y >= 0 && y <= 1) {
                    mTouching = true;
                    callback.onTouchDown(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouching) {
                    callback.onTouchMove(x, y, event.getTouchMajor() / 2 * scaleX / mViewportWidth);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouching) {
                    mTouching = false;
                    callback.onTouchUp();
                }
                break;
            default:
                break;
        }
    }
}
