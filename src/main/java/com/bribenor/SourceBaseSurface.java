/*
 * Base for a texture-producing surface that fans out to any number of BaseRender objects, one per
 * target surface, kept in a queue; it may also be bound to one FramebufferBaseSurface. A size
 * change is pushed down that chain: the base size is set first, each render is notified, then a
 * bound framebuffer is resized to match and its render's viewport is reset to cover it. Lookups
 * and release are confined to the surface's work thread. Each per-target setter first finds the
 * single render whose target is the given surface and delegates to it, returning -1 when none or
 * more than one matches.
 */
package com.bribenor;

import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

public abstract class SourceBaseSurface extends BaseSurface {

    private static final String TAG = "BaseRender.SourceBaseSurface";
    /**
     * Renders that draw this surface; release depends on each render's own release taking it out
     * of this list.
     */
    private final ArrayList<BaseRender> mTargetRenderQueue = new ArrayList<>();
    /**
     * Fixed at construction; the no-argument constructor passes true.
     */
    private final boolean mVerticalFlip;
    private FramebufferBaseSurface mBoundTargetFramebuffer;

    public SourceBaseSurface() {
        this(true);
    }

    public SourceBaseSurface(boolean verticalFlip) {
        mVerticalFlip = verticalFlip;
    }

    public BaseGLUtils.BlendSrcType getBlendSrcType() {
        return BaseGLUtils.BlendSrcType.BLEND_SRC_ONE;
    }

    /**
     * Writes an identity matrix and, when flipping, sets element 5 to -1 and element 13 to 1; in
     * column-major order that maps t to 1 - t, so t = 0.25 samples at 0.75. The array needs at
     * least 16 elements, and the method always returns 0.
     */
    public int getTextureMatrix(float[] textureMatrix) {
        Matrix.setIdentityM(textureMatrix, 0);
        if (mVerticalFlip) {
            textureMatrix[5] = -1.0f;
            textureMatrix[13] = 1.0f;
        }
        return 0;
    }

    @Override
    public int setSurfaceSize(int width, int height) {
        // A failure from the base size update is returned before any render or framebuffer is
        // touched.
        int result = super.setSurfaceSize(width, height);
        if (result != 0) {
            return result;
        }

        //通知渲染对象源图像的尺寸已经有变化
        for (BaseRender render : mTargetRenderQueue) {
            render.sourceSurfaceSizeChanged(this);
        }

        //因为输出目标是FramebufferBaseSurface的实例的话，需要直接设置一下尺寸变化，
        //SourceBaseSurface会设置成FramebufferBaseSurface实例的尺寸
        FramebufferBaseSurface framebuffer = getBoundTargetFramebuffer();
        if (framebuffer != null) {
            framebuffer.setSurfaceSize(width, height);

            //设置一下渲染对象的渲染尺寸
            BaseRender render = getTargetRender(framebuffer);
            if (render != null) {
                // The viewport size is read back from the framebuffer after its resize, so it
                // reflects whatever size the framebuffer accepted.
                render.setViewport(BaseRender.DisplayMode.FULL, 0, 0,
                        framebuffer.getSurfaceWidth(), framebuffer.getSurfaceHeight());
            }
        }

        return 0;
    }

    @Override
    public void release() {
        // Off the work thread the call is only logged and nothing is freed.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        //删除其关联的渲染对象
        while (mTargetRenderQueue.size() > 0) {
            // Always releases index 0 again, so the loop ends only when each release call removes
            // its render from mTargetRenderQueue.
            mTargetRenderQueue.get(0).release();
        }

        if (mBoundTargetFramebuffer != null) {
            // Clears the framebuffer's link back to this surface before dropping this side, so
            // neither object refers to the other afterward.
            mBoundTargetFramebuffer.setBoundSourceBaseSurface(null);
            mBoundTargetFramebuffer = null;
        }

        super.release();
    }

    public abstract int getTextureID();

    public abstract BaseGLUtils.TextureType getTextureType();

    protected abstract BaseRender newDefaultBaseRender();

    protected void addTargetRender(BaseRender render) {
        if (render == null) {
            return;
        }

        mTargetRenderQueue.add(render);
    }

    protected void removeTargetRender(BaseRender render) {
        if (render == null) {
            return;
        }

        // Off the work thread getTargetRender returns null; the render is then still removed, but
        // the framebuffer stays bound.
        BaseRender boundRender = mBoundTargetFramebuffer != null
                ? getTargetRender(mBoundTargetFramebuffer) : null;
        mTargetRenderQueue.remove(render);

        // Unbinds the framebuffer when the removed render was its render. The lookup runs
        // before removal, so it still finds the render being removed.
        if (mBoundTargetFramebuffer != null && boundRender == render) {
            mBoundTargetFramebuffer.setBoundSourceBaseSurface(null);
            mBoundTargetFramebuffer = null;
        }
    }

    /**
     * Binding succeeds when nothing is bound, when the same framebuffer is passed again, or with
     * null to clear; switching straight to a different framebuffer returns -1 and needs a null
     * call first. Only this side of the link is set here; the framebuffer's link to this surface
     * is not touched.
     */
    protected int setBoundTargetFramebuffer(FramebufferBaseSurface framebuffer) {
        if (framebuffer != null && mBoundTargetFramebuffer != null
                && framebuffer != mBoundTargetFramebuffer) {
            LogDebug.e(TAG, "setBoundTargetFramebuffer() error! "
                    + "(framebuffer != null && mBoundTargetFramebuffer != null "
                    + "&& framebuffer != mBoundTargetFramebuffer)");
            return -1;
        }

        mBoundTargetFramebuffer = framebuffer;
        return 0;
    }

    protected FramebufferBaseSurface getBoundTargetFramebuffer() {
        return mBoundTargetFramebuffer;
    }

    /**
     * Returns null off the work thread, for a null surface or one on a different work thread, and
     * when no render or more than one render targets the surface; a duplicate is treated as an
     * error rather than resolved to the first match.
     */
    public BaseRender getTargetRender(BaseSurface baseSurface) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "getTargetRender() error! "
                    + "(getWorkThread() != Thread.currentThread())");
            return null;
        } else if (baseSurface == null || baseSurface.getWorkThread() != getWorkThread()) {
            LogDebug.e(TAG, "getTargetRender() error! (baseSurface == null "
                    + "|| baseSurface.getWorkThread() != getWorkThread())");
            return null;
        }

        //获取渲染对象
        BaseRender targetRender = null;
        for (BaseRender render : mTargetRenderQueue) {
            if (render.isTargetSurface(baseSurface)) {
                if (targetRender == null) {
                    targetRender = render;
                } else {
                    LogDebug.e(TAG, "getTargetRender() error! "
                            + "(targetSurface is appears more than once.)");
                    return null;
                }
            }
        }

        return targetRender;
    }

    /**
     * This setter and the ones after it resolve the render through getTargetRender and return -1
     * with no change when that lookup fails; otherwise they return the delegate's result.
     */
    public int setListenerOnTarget(BaseSurface baseSurface, BaseRender.BaseRenderListener listener) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setListenerOnTarget() error! (getTargetRender() == null)");
            return -1;
        }

        return render.setListener(listener);
    }

    public int setZOrderAtTheBottomOfTarget(BaseSurface baseSurface) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setZOrderAtTheBottomOfTarget() error! (getTargetRender() == null)");
            return -1;
        }

        // The z-order change is applied by the target surface to its own source renders, not by
        // the render itself.
        return baseSurface.setSourceRenderZOrderAtTheBottom(render);
    }

    public int setZOrderAtTheTopOfTarget(BaseSurface baseSurface) {
        BaseRender render = getTargetRender(baseSurface);
        if (render == null) {
            LogDebug.e(TAG, "setZOrderOnTheTopOfTarget() error! (getTargetRender() == null)");
            return -1;
        }

        return baseSurface.setSourceRenderZOrderAtTheTop(render);
    }

    public int setViewportOnTarget(BaseSurface targetSurface,
                                   BaseRender.DisplayMode displayMode, int x, int y, int width, int height) {
        BaseRender render = getTargetRender(targetSurface);
        if (render == null) {
            LogDebug.e(TAG, "setViewportOnTarget() error! (getTargetRender() == null)");
            return -1;
        }

        return render.setViewport(displayMode, x, y, width, height);
    }

    public int setAngleOnTarget(BaseSurface targetSurface, int angle) {
        BaseRender render = getTargetRender(targetSurface);
        if (render == null) {
            LogDebug.e(TAG, "setAngleOnTarget() error! (getTargetRender() == null)");
            return -1;
        }

        return render.setAngle(angle);
    }

    public int setVisibleOnTarget(BaseSurface targetSurface, boolean isVisible) {
        BaseRender render = getTargetRender(targetSurface);
        if (render == null) {
            LogDebug.e(TAG, "setVisibleOnTarget() error! (getTargetRender() == null)");
            return -1;
        }

        return render.setVisible(isVisible);
    }

    public int setMirroredOnTarget(BaseSurface targetSurface, boolean isMirrored) {
        BaseRender render = getTargetRender(targetSurface);
        if (render == null) {
            LogDebug.e(TAG, "setMirroredOnTarget() error! (getTargetRender() == null)");
            return -1;
        }

        return render.setMirrored(isMirrored);
    }

    public int setHorizontalFlipOnTarget(BaseSurface targetSurface, boolean isHorizontalFlip) {
        BaseRender render = getTargetRender(targetSurface);
        if (render == null) {
            LogDebug.e(TAG, "setHorizontalFlipOnTarget() error! (getTargetRender() == null)");
            return -1;
        }

        return render.setHorizontalFlip(isHorizontalFlip);
    }

    public int setBackgroundColorOnTarget(BaseSurface targetSurface,
                                          boolean isBackgroundColorEnable, float red, float green, float blue, float alpha) {
        BaseRender render = getTargetRender(targetSurface);
        if (render == null) {
            LogDebug.e(TAG, "setBackgroundColorOnTarget() error! (getTargetRender() == null)");
            return -1;
        }

        return render.setBackgroundColor(isBackgroundColorEnable, red, green, blue, alpha);
    }
}
