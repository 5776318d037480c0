/*
 * Renders a source texture through an extra offscreen pass before the normal square-texture
 * drawing. onConfigGLResource() creates one framebuffer, sized at the first source's size divided
 * by mPreFramebufferScale, and makes sure a main filter exists. Each frame, preDrawTargetSurface()
 * binds that framebuffer, lets the subclass's onDraw() render into it and restores the previous
 * binding. It then makes the framebuffer's texture the current texture for the later draw.
 * Subclasses add their own GL setup in onInit(), which runs after the parent init, and teardown in
 * onRelease(), which runs before the parent release.
 */
package com.bribenor;

import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;

/**
 * PreprocessBaseRender.
 * 先对原始纹理进行预处理，然后再绘制到Surface上。
 * 预处理由子类实现的onInit、onDraw以及onRelease这几个方法完成。
 */
public abstract class PreprocessBaseRender extends SquareTexturesBaseRender {

    private static final String TAG = "BaseRender.PreprocessBaseRender";

    /**
     * 获取预处理所用帧缓冲的ID。
     * 在onDraw()中调用，才有意义。
     */
    protected int getPreFramebufferID() {
        // Valid only after onConfigGLResource() has created the framebuffer array.
        return mPreFramebuffers[0].getFramebufferID();
    }

    /**
     * 获取纹理坐标转换矩阵。
     * 该方法一般由系统调用，子类可以重写该方法。
     */
    @Override
    protected void getTextureMatrix() {
        // Resetting to identity means the framebuffer's texture is sampled with no coordinate
        // transform.
        Matrix.setIdentityM(mTextureMatrix, 0);
    }

    /**
     * BaseRender配置纹理。
     * 此方法一般由系统调用来执行，子类可以重写此方法。
     * @param sources 源Surface数组，至少包含一个非null元素。
     * @return <0 = 失败。
     *         >=0 = 成功。
     */
    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        if (sources == null || sources.length < 1 || sources[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length < 1 || sources[0] == null)");
            return -1;
        }

        mPreFramebuffers = new FramebufferCore[1];
        mPreFramebuffers[0] = new FramebufferCore();

        // Integer division: a 1280x720 source with scale 2 gives a 640x360 framebuffer.
        mPreFramebufferWidth = sources[0].getSurfaceWidth() / mPreFramebufferScale;
        mPreFramebufferHeight = sources[0].getSurfaceHeight() / mPreFramebufferScale;

        // A default 2D filter is added only for a single source; with several sources and no main
        // filter, configuration fails.
        if(mBaseFilterGroup.getMainBaseFilter() == null && sources.length == 1) {
            mBaseFilterGroup.addBaseFilter(new BaseFilter(BaseGLUtils.TextureType.TEXTURE_2D));
        }

        if(mBaseFilterGroup.getMainBaseFilter() == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (mBaseFilterGroup.getMainBaseFilter() == null)");
            return -1;
        }

        return 0;
    }

    /**
     * 纹理初始化。
     * 初始化之后调用子类的onInit()。
     */
    @Override
    protected void onInitGLResource() {
        super.onInitGLResource();
        onInit();
    }

    /**
     * 释放initGLResource时创建的资源。
     * 先调用子类的onRelease()，再释放父类资源。
     */
    @Override
    protected void onReleaseGLResource() {
        onRelease();
        super.onReleaseGLResource();
    }

    /**
     * 预处理。
     * 执行其他的draw() 方法前，执行此方法
     * 对原始纹理进行过滤效果的处理，并将预处理之后的效果设置为当前纹理 id
     */
    @Override
    protected void preDrawTargetSurface(long shareContextNativeHandle) {
        mBaseFilterGroup.runPendingOnDrawTasks();
        // Saves the current binding, so the drawing that follows preprocessing goes back to the
        // original target instead of the offscreen framebuffer.
        int bindingFBO = BaseGLUtils.getBindingFramebuffer();
        BaseGLUtils.bindFramebuffer(mPreFramebuffers[0].getFramebufferID());
        // The viewport matches the framebuffer, which is smaller than the source whenever the
        // scale is above 1.
        BaseGLUtils.viewport(0, 0, mPreFramebufferWidth, mPreFramebufferHeight);
        onDraw();
        BaseGLUtils.bindFramebuffer(bindingFBO);
        // Later draw steps sample the preprocessed result instead of the original texture.
        mCurrentTextureId = mPreFramebuffers[0].getTextureID();
    }

    //------------------------------------------------------------
    // General Methods
    //------------------------------------------------------------

    /**
     * GL Operation
     */
    protected abstract void onInit();
    /**
     * Runs with the preprocessing framebuffer bound and its viewport set; whatever it renders
     * becomes the current texture.
     */
    protected abstract void onDraw();
    protected abstract void onRelease();
}
