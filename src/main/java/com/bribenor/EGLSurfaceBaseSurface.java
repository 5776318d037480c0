/*
 * Draws into an EGL window surface built over a platform surface object, through a target-draw
 * interface whose three hooks run in order: make the EGL surface current, clear to the background
 * color and draw, then optionally stamp a presentation time and swap. The EGL surface is rebuilt
 * whenever the surface object or size changes while an EGL context exists, and is torn down on GL
 * release. Status codes pass between the hooks: 2 means not ready, 4 means only the background was
 * drawn, and a negative code means failure.
 */
package com.bribenor;

import com.hw.gles.EglCoreProxy;
import com.hw.gles.IEGLProxy;
import com.nativecore.utils.LogDebug;

public class EGLSurfaceBaseSurface extends BaseSurface {

    private final static String TAG = "BaseRender.EGLSurfaceBaseSurface";

    private IEGLProxy mEglProxy;
    private boolean mSetPts;
    private long mPts;
    private Object mSurface;
    private Object mEglSurface;

    protected EGLSurfaceBaseSurface() {
        setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(false) {

            @Override
            int beforeDrawSurface() {
                // 2: not ready to draw
                if (!isReadyToDrawSurface())
                    return 2;
                if (mEglProxy.makeCurrent(mEglSurface) < 0) {
                    LogDebug.e(TAG, "beforeDrawSurface() error! (mEglCore.makeCurrent() < 0)");
                    return -1;
                }
                return 0;
            }

            @Override
            int onDrawSurface(long pts) {
                BaseGLUtils.clear(mBackgroundRed, mBackgroundGreen, mBackgroundBlue, mBackgroundAlpha);
                // 4: nothing drawn, only the background was cleared
                if (super.onDrawSurface(pts) != 0)
                    return 4;
                return 0;
            }

            @Override
            int afterDrawSurface(int drawSurfaceRet) {
                // Only 0 and 4 reach the swap, so a frame with only the background is still
                // presented; 2 or a negative code skip the swap and log a warning with a stack
                // trace.
                if (drawSurfaceRet == 0 || drawSurfaceRet == 4) {
                    if (mSetPts)
                        mEglProxy.setPresentationTime(mEglSurface, mPts);
                    if (mEglProxy.swap(mEglSurface) < 0) {
                        LogDebug.e(TAG, "afterDrawSurface() error! (mEglCore.swap() < 0)");
                        // A failed swap turns even a successful draw into -1 for the caller.
                        drawSurfaceRet = -1;
                    }
                } else
                    LogDebug.w(TAG, "afterDrawSurface() warning! drawSurfaceRet = " + drawSurfaceRet,
                            new Exception(TAG));
                return drawSurfaceRet;
            }
        });
    }

    private void createEglSurface() {
        // Does nothing without a proxy and a surface object, or when an EGL surface already
        // exists, so a repeated call keeps the current one.
        if (mEglProxy == null || mSurface == null || mEglSurface != null)
            return;
        // A zero or negative size defers creation until setSurfaceSize brings a real size.
        if (getSurfaceWidth() <= 0 || getSurfaceHeight() <= 0)
            return;
        mEglSurface = mEglProxy.createWindowSurface(mSurface);
        if (mEglSurface == null)
            return;
        // A surface that cannot be validated and made current is released at once, leaving
        // mEglSurface null so isReadyToDrawSurface reports false.
        if (!mEglProxy.isValid(mEglSurface) || mEglProxy.makeCurrent(mEglSurface) < 0)
            destroyEglSurface();
    }

    private void destroyEglSurface() {
        // Detaches the surface before releasing it, then clears the current surface; mEglSurface
        // is set to null even when it was invalid or there is no proxy.
        if (mEglProxy != null && mEglSurface != null && mEglProxy.isValid(mEglSurface)) {
            mEglProxy.makeNothingCurrent();
            mEglProxy.releaseSurface(mEglSurface);
            mEglProxy.makeCurrent(null);
        }
        mEglSurface = null;
    }

    private void setSurfaceTextureSize() {
        int width = getSurfaceWidth();
        int height = getSurfaceHeight();
        // Only a BaseSurfaceTexture gets its buffer size matched to the surface size, and only for
        // positive dimensions.
        if (mSurface != null && mSurface instanceof SurfaceTextureBaseSurface.BaseSurfaceTexture &&
                width > 0 && height > 0)
            ((SurfaceTextureBaseSurface.BaseSurfaceTexture)mSurface).setDefaultBufferSize(width,
                    height);
    }

    public int init(boolean setPts) {
        int ret = super.init();
        if (ret < 0)
            return ret;
        mSetPts = setPts;
        return 0;
    }

    protected boolean isReadyToDrawSurface() {
        if (mEglProxy == null || mEglSurface == null || !mEglProxy.isValid(mEglSurface))
            return false;
        return true;
    }

    @Override
    protected int onDrawSurface(long pts) {
        TargetBaseSurfaceInterface targetBaseSurfaceInterface = getTargetBaseSurfaceInterface();
        return targetBaseSurfaceInterface.drawSurfaceOnTarget(targetBaseSurfaceInterface, pts);
    }

    @Override
    protected void onInitGLResource() {
        createEglSurface();
    }

    @Override
    protected void onReleaseGLResource() {
        destroyEglSurface();
    }

    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        // The surface is dropped before the proxy so destroyEglSurface still has mEglProxy to
        // release the EGL surface with.
        setSurface(null);
        setEglContext(null);
        super.release();
    }

    protected void setEglContext(IEGLProxy eglProxy) {
        if (getWorkThread() == null)
            return;
        mEglProxy = eglProxy;
    }

    protected void setPts(long pts) {
        mPts = pts;
    }

    protected void setSurface(Object surface) {
        // Passing the same object again keeps the current EGL surface and buffer size.
        if (mSurface == surface)
            return;
        mSurface = surface;
        setSurfaceTextureSize();
        // The EGL surface is rebuilt only when a context exists; otherwise creation waits for
        // onInitGLResource.
        if (EglCoreProxy.haveEGLContext()) {
            destroyEglSurface();
            createEglSurface();
        }
    }

    @Override
    public int setSurfaceSize(int width, int height) {
        int ret = super.setSurfaceSize(width, height);
        if (ret < 0)
            return -1;
        // A positive parent result returns 0 without resizing the buffer or rebuilding the EGL
        // surface; only 0 goes on to rebuild.
        if (ret > 0)
            return 0;
        setSurfaceTextureSize();
        if (EglCoreProxy.haveEGLContext()) {
            destroyEglSurface();
            createEglSurface();
        }
        return 0;
    }
}
