/*
 * BaseRender is an abstract renderer that draws one or more source surfaces into a rectangular
 * region of a target surface. init binds the renderer to the calling thread, and most setters
 * afterwards refuse calls from any other thread. Each frame, drawSourceSurfaces records a status,
 * and drawTargetSurface checks that status before it paints an optional background, sets the
 * viewport and calls the subclass draw hooks. release frees GL resources and asks the sources and
 * the target to drop this renderer, so init can be called again. multiply2DScaleMatrix is a helper
 * subclasses can use to match source content to the display aspect ratio.
 */
package com.bribenor;

import android.opengl.Matrix;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;

import java.util.Arrays;

public abstract class BaseRender {
    private static final String TAG = "BaseRender.BaseRender";

    /**
     * In multiply2DScaleMatrix only FIT and CLIP change the scale; FULL, LANDSCAPE and PORTRAIT
     * leave both axes at 1 there.
     */
    public enum DisplayMode {
        FULL,
        CLIP,
        FIT,
        LANDSCAPE,
        PORTRAIT
    }

    public static final int ANGLE_0 = 0;
    public static final int ANGLE_90 = 90;
    public static final int ANGLE_180 = 180;
    public static final int ANGLE_270 = 270;
    public static final int DEFAULT_RENDER_PRIORITY = 0;
    /**
     * drawSourceSurfaces produces one of these three values, and drawTargetSurface draws only
     * after DRAW_SOURCE_SURFACES_OK.
     */
    public static final int DRAW_SOURCE_SURFACES_ERROR = -1;
    public static final int DRAW_SOURCE_SURFACES_OK = 0;
    public static final int DRAW_SOURCE_SURFACES_UNAVAILABLE = 1;

    public interface BaseRenderListener {
        void onTargetSurfaceSizeChanged();
    }

    private BaseRenderListener mListener;
    /**
     * Thread that called init. It is null before init and after release, and a non-null value
     * makes a second init fail.
     */
    private Thread mWorkThread;
    /**
     * Result of the last drawSourceSurfaces call. init sets it to UNAVAILABLE, so nothing is drawn
     * until the sources have drawn successfully once.
     */
    protected int mDrawSourceSurfacesRet;
    private boolean mVisible;
    protected BaseModel[] mBaseModels;
    protected SourceBaseSurface[] mSourceBaseSurfaces;
    protected BaseSurface mTargetBaseSurface;
    protected int mViewportX;
    protected int mViewportY;
    protected int mViewportWidth;
    protected int mViewportHeight;
    protected int mAngle;
    private boolean mHorizontalFlip;
    /**
     * Read from the target in init and never changed here. When true, drawTargetSurface converts
     * the top-based viewport Y into a bottom-based one.
     */
    private boolean mVerticalFlip;
    private boolean mMirrored;
    protected boolean mTransparent;
    private boolean mDrawBackgroundColor;
    private float mBackgroundRed;
    private float mBackgroundGreen;
    private float mBackgroundBlue;
    private float mBackgroundAlpha;
    protected DisplayMode mDisplayMode;
    private int mRenderPriority;

    protected abstract boolean isGLResourceInited();

    /**
     * Runs before any state is stored. A negative result makes init return -1 and leaves the
     * renderer uninitialized.
     */
    protected abstract int onConfigGLResource(SourceBaseSurface[] sources);

    protected abstract void onDrawTargetSurface(long timeStamp);

    /**
     * Called from init only when an EGL context is current. Without one, isGLResourceInited is
     * expected to keep drawTargetSurface from drawing.
     */
    protected abstract void onInitGLResource();

    protected abstract void onReleaseGLResource();

    /**
     * Runs before the background and viewport are set for this renderer.
     */
    protected abstract void preDrawTargetSurface(long timeStamp);

    protected abstract void sourceSurfaceSizeChanged(SourceBaseSurface surface);

    /**
     * Returns 0 on success, or -1 if already initialized, if the target or its target interface is
     * missing, or if onConfigGLResource fails.
     */
    public int init(BaseModel[] models, SourceBaseSurface[] sources, BaseSurface target, boolean transparent) {
        if (this.mWorkThread != null) {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            return -1;
        } else if (target == null || target.getTargetBaseSurfaceInterface() == null) {
            LogDebug.e(TAG, "init() error! target == null || target.getTargetBaseSurfaceInterface() == null");
            return -1;
        } else {
            if (onConfigGLResource(sources) < 0) {
                return -1;
            }
            // The thread is captured only after configuration succeeds, so a failed init leaves
            // mWorkThread null and can be retried.
            this.mWorkThread = Thread.currentThread();
            // A null or empty array leaves the field as it was, which is null after construction
            // or release.
            if (!(models == null || models.length <= 0)) {
                this.mBaseModels = new BaseModel[models.length];
                // A shallow copy of the references, so later changes to the caller's array do not
                // alter this renderer's list.
                System.arraycopy(models, 0, this.mBaseModels, 0, models.length);
            }
            if (!(sources == null || sources.length <= 0)) {
                this.mSourceBaseSurfaces = new SourceBaseSurface[sources.length];
                System.arraycopy(sources, 0, this.mSourceBaseSurfaces, 0, sources.length);
            }
            this.mTargetBaseSurface = target;
            this.mTransparent = transparent;
            this.mAngle = 0;
            this.mDisplayMode = DisplayMode.FULL;
            this.mMirrored = false;
            this.mHorizontalFlip = false;
            this.mVerticalFlip = target.getTargetBaseSurfaceInterface().isVerticalFlip();
            this.mVisible = true;
            this.mDrawSourceSurfacesRet = 1;
            this.mDrawBackgroundColor = false;
            this.mRenderPriority = 0;
            if (EglCoreProxy.haveEGLContext()) {
                onInitGLResource();
            }
            return 0;
        }
    }

    public void release() {
        if (this.mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
            return;
        }
        // GL resources are released first, while the model and surface references are still held.
        onReleaseGLResource();
        if (this.mBaseModels != null) {
            Arrays.fill(this.mBaseModels, null);
            this.mBaseModels = null;
        }
        if (this.mSourceBaseSurfaces != null) {
            for (int i = 0; i < this.mSourceBaseSurfaces.length; i++) {
                // Each source is told to forget this renderer before the reference is dropped.
                this.mSourceBaseSurfaces[i].removeTargetRender(this);
                this.mSourceBaseSurfaces[i] = null;
            }
            this.mSourceBaseSurfaces = null;
        }
        if (this.mTargetBaseSurface != null) {
            this.mTargetBaseSurface.getTargetBaseSurfaceInterface().removeSourceRender(this);
            this.mTargetBaseSurface = null;
        }
        this.mListener = null;
        // With mWorkThread null, the thread-checked setters return -1 until init runs again.
        this.mWorkThread = null;
    }

    /**
     * A source result of 2 turns the result into UNAVAILABLE but keeps the loop going, while -1
     * stops at once. For example, source results {0, 2, 0} give 1, and {2, -1, 0} give -1 without
     * drawing the third source. With no sources the result is 0.
     */
    protected int drawSourceSurfaces(long timeStamp) {
        int ret;
        if (this.mSourceBaseSurfaces != null) {
            ret = 0;
            for (SourceBaseSurface s : this.mSourceBaseSurfaces) {
                int subRet = s.drawSurface(timeStamp);
                if (subRet == 2) {
                    ret = 1;
                } else if (subRet == -1) {
                    ret = -1;
                    break;
                }
            }
        } else {
            ret = 0;
        }
        this.mDrawSourceSurfacesRet = ret;
        return ret;
    }

    protected void drawTargetSurface(long timeStamp) {
        // Draws only when GL resources exist, the renderer is visible and the last source pass
        // returned OK.
        if (isGLResourceInited() && this.mVisible && this.mDrawSourceSurfacesRet == 0) {
            preDrawTargetSurface(timeStamp);
            int viewportY = this.mViewportY;
            if (this.mVerticalFlip) {
                // Example: with a surface height of 1080, a viewport Y of 100 and a height of 400,
                // the result is 1080 - 500 = 580.
                viewportY = this.mTargetBaseSurface.getSurfaceHeight() - (this.mViewportY + this.mViewportHeight);
            }
            // The background fills the same rectangle as the viewport and is drawn before the
            // subclass content.
            if (this.mDrawBackgroundColor) {
                BaseGLUtils.drawBackgroundColor(this.mViewportX, viewportY, this.mViewportWidth, this.mViewportHeight, this.mBackgroundRed, this.mBackgroundGreen, this.mBackgroundBlue, this.mBackgroundAlpha);
            }
            BaseGLUtils.viewport(this.mViewportX, viewportY, this.mViewportWidth, this.mViewportHeight);
            onDrawTargetSurface(timeStamp);
        }
    }

    /**
     * Forwards the flag to every source, and does nothing when there are none.
     */
    protected void setWantDrawSurface(boolean want) {
        if (this.mSourceBaseSurfaces != null) {
            for (SourceBaseSurface s : this.mSourceBaseSurfaces) {
                s.setWantDrawSufrace(want);
            }
        }
    }

    /**
     * Subclasses call this when the target size changes. With no listener set, nothing happens.
     */
    protected void targetSurfaceSizeChanged() {
        if (this.mListener != null) {
            this.mListener.onTargetSurfaceSizeChanged();
        }
    }

    protected Thread getWorkThread() {
        return this.mWorkThread;
    }

    public DisplayMode getDisplayMode() {
        return this.mDisplayMode;
    }

    public int getViewportX() {
        return this.mViewportX;
    }

    public int getViewportY() {
        return this.mViewportY;
    }

    public int getViewportWidth() {
        return this.mViewportWidth;
    }

    public int getViewportHeight() {
        return this.mViewportHeight;
    }

    protected boolean getMirrored() {
        return this.mMirrored;
    }

    public boolean isHorizontalFlip() {
        return this.mHorizontalFlip;
    }

    public boolean isVerticalFlip() {
        return this.mVerticalFlip;
    }

    protected boolean isTargetSurface(BaseSurface surface) {
        return surface == this.mTargetBaseSurface;
    }

    protected boolean isSourceSurface(BaseSurface surface) {
        // Compares by reference identity, not equals.
        for (SourceBaseSurface s : this.mSourceBaseSurfaces) {
            if (surface == s) {
                return true;
            }
        }
        return false;
    }

    public boolean isVisible() {
        return this.mVisible;
    }

    /**
     * Priorities are never negative, so -1 here signals the wrong-thread error.
     */
    public int getRenderPriority() {
        if (this.mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "getRenderPriority() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        return this.mRenderPriority;
    }

    public int setListener(BaseRenderListener listener) {
        if (this.mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setListener() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        this.mListener = listener;
        return 0;
    }

    public int setMirrored(boolean mirrored) {
        if (this.mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setMirrored() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        this.mMirrored = mirrored;
        return 0;
    }

    public int setHorizontalFlip(boolean horizontalFlip) {
        if (this.mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setHorizontalFlip() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        this.mHorizontalFlip = horizontalFlip;
        return 0;
    }

    public int setVisible(boolean visible) {
        if (this.mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setVisible() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        this.mVisible = visible;
        return 0;
    }

    /**
     * Only the size is validated; x and y may be any value, and displayMode is stored as given.
     */
    public int setViewport(DisplayMode displayMode, int x, int y, int width, int height) {
        if (this.mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setViewport() error! (mWorkThread != Thread.currentThread())");
            return -1;
        } else if (width <= 0 || height <= 0) {
            LogDebug.e(TAG, "setViewport() error! viewportWidth = " + width + ", viewportHeight = " + height);
            return -1;
        } else {
            this.mDisplayMode = displayMode;
            this.mViewportX = x;
            this.mViewportY = y;
            this.mViewportWidth = width;
            this.mViewportHeight = height;
            return 0;
        }
    }

    public int setAngle(int angle) {
        if (this.mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setAngle() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        // Java's remainder keeps the sign: 450 becomes 90 and 360 becomes 0, but -90 stays -90 and
        // is rejected. If the reduced angle already equals mAngle, the method returns 0 without
        // checking it.
        angle %= 360;
        if (this.mAngle != angle) {
            if (angle == 0 || angle == 90 || angle == 180 || angle == 270) {
                this.mAngle = angle;
            } else {
                LogDebug.e(TAG, "setAngle() error! angle: " + angle);
                return -1;
            }
        }
        return 0;
    }

    public int setBackgroundColor(boolean draw, float red, float green, float blue, float alpha) {
        if (this.mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setBackgroundColor() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        // The flag and all four components are stored even when draw is false, so the color stays
        // kept for a later enable.
        this.mDrawBackgroundColor = draw;
        // Each component passes through BaseGLUtils.getSaturatedColor before it is stored.
        this.mBackgroundRed = BaseGLUtils.getSaturatedColor(red);
        this.mBackgroundGreen = BaseGLUtils.getSaturatedColor(green);
        this.mBackgroundBlue = BaseGLUtils.getSaturatedColor(blue);
        this.mBackgroundAlpha = BaseGLUtils.getSaturatedColor(alpha);
        return 0;
    }

    public int setRenderPriority(int priority) {
        if (this.mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setRenderPriority() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        // Negative priorities become 0, and the target then re-sorts its renderers to take the new
        // value into account.
        this.mRenderPriority = Math.max(priority, 0);
        this.mTargetBaseSurface.sortRenderByPriority(this);
        return 0;
    }

    /**
     * Example with FIT: a 1920x1080 source (about 1.778) on a 1080x1920 display (0.5625) takes the
     * else branch, giving scaleX of about 0.316 and scaleY of 1. With CLIP, the same sizes give
     * scaleY of about 3.16.
     */
    protected static void multiply2DScaleMatrix(DisplayMode displayMode, int sourceWidth, int sourceHeight, int displayWidth, int displayHeight, float[] mvpMatrix) {
        // An invalid matrix is logged and left unchanged.
        if (mvpMatrix == null || mvpMatrix.length != 16) {
            LogDebug.e(TAG, "multiply2DScaleMatrix() error! (matrix == null || matrix.length != 16)");
            return;
        }
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // A zero dimension counts as a ratio of 1, which avoids dividing by zero.
        float sourceAspectRatio = (sourceWidth == 0 || sourceHeight == 0) ? 1.0f : ((float) sourceWidth) / ((float) sourceHeight);
        float displayAspectRatio = (displayWidth == 0 || displayHeight == 0) ? 1.0f : ((float) displayWidth) / ((float) displayHeight);
        switch (displayMode) {
            case FIT:
                if (sourceAspectRatio <= displayAspectRatio) {
                    scaleY = sourceAspectRatio / displayAspectRatio;
                    break;
                } else {
                    scaleX = displayAspectRatio / sourceAspectRatio;
                    break;
                }
            case CLIP:
                if (sourceAspectRatio <= displayAspectRatio) {
                    scaleX = displayAspectRatio / sourceAspectRatio;
                    break;
                } else {
                    scaleY = sourceAspectRatio / displayAspectRatio;
                    break;
                }
        }
        float[] scaleMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, scaleX, scaleY, 1.0f);
        // The product is scale × mvpMatrix. A clone is passed as the right operand because
        // Matrix.multiplyMM gives undefined results when the output array overlaps an input.
        Matrix.multiplyMM(mvpMatrix, 0, scaleMatrix, 0, mvpMatrix.clone(), 0);
    }
}
