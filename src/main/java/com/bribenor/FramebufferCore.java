package com.bribenor;

import com.nativecore.utils.LogDebug;

/**
 * OpenGL 离屏渲染封装。
 */
public class FramebufferCore {
    private static final String TAG = "BaseRender.FramebufferCore";

    /**
     * Set once in init() and cleared in release(). A second init() before release() fails, and
     * every GL call checks this thread.
     */
    private Thread mWorkThread; // 工作的线程，加以限制，只能在一个线程中调用所有的方法

    private int mFramebufferWidth; // FrameBuffer 的宽度
    private int mFramebufferHeight; // FrameBuffer 的高度

    private int[] mTextures; // TextureId
    private int[] mFramebuffers; // FrameBufferId


    //*********************************************** begin protected 方法 **********************************************

    /**
     * 获取渲染 FrameBuffer 的高度。
     * <p> 注意：需要在 init() 之后来调用。
     *
     * @return 渲染 FrameBuffer 的高度
     */
    protected int getFramebufferHeight() {
        return mFramebufferHeight;
    }

    /**
     * 获取渲染 FrameBuffer 的 id。
     *
     * <p> 注意：需要在当前线程的 EGL 环境中调用。
     *
     * @return FrameBuffer 的 id，尚未创建时返回 0，失败返回负值
     */
    protected int getFramebufferID() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "getFramebufferID() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        // This returns 0 while initGLResource() has not run or after releaseGLResource().
        int framebufferId = (mFramebuffers != null ? mFramebuffers[0] : 0);
        return framebufferId;
    }

    /**
     * 获取渲染 FrameBuffer 的宽度。
     * <p> 注意：需要在 init() 之后来调用。
     *
     * @return 渲染 FrameBuffer 的宽度
     */
    protected int getFramebufferWidth() {
        return mFramebufferWidth;
    }

    /**
     * 获取渲染 FrameBuffer 的贴图 Id。
     *
     * <p> 注意：需要在当前线程的 EGL 环境中调用。
     *
     * @return 贴图 Id，尚未创建时返回 0，失败返回负值
     */
    protected int getTextureID() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "getTextureID() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        int textureId = (mTextures != null ? mTextures[0] : 0);
        return textureId;
    }

    protected Thread getWorkThread() {
        return mWorkThread;
    }

    /**
     * 初始化 OpenGL 离屏渲染。
     *
     * @param width 离屏渲染的 Framebuffer 的宽度（不能为负数）
     * @param height 离屏渲染的 Framebuffer 的高度（不能为负数）
     * @return 如果成功返回 0，否则返回负值
     */
    public int init(int width, int height) {
        if (width < 0 || height < 0) {
            LogDebug.e(TAG, "init() error! width = " + width + ", height = " + height);
            return -1;
        }

        if (mWorkThread != null) {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            return -1;
        }

        mWorkThread = Thread.currentThread();

        mFramebufferWidth = width;
        mFramebufferHeight = height;
        return 0;
    }

    /**
     * 创建 FrameBuffer、Texture。
     * <p> 注意：需要在当前线程的 EGL 环境中调用。
     */
    protected void initGLResource() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "onInitGLResource() error! (mWorkThread != Thread.currentThread())");
            return;
        }

        // Both steps are skipped when the objects already exist, so repeated calls create nothing
        // new. The texture comes first because the framebuffer is built on it.
        if (mTextures == null) {
            mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
            BaseGLUtils.texImage2D(mTextures[0], mFramebufferWidth, mFramebufferHeight, null);
        }
        if (mFramebuffers == null) {
            mFramebuffers = BaseGLUtils.genFramebuffers(mTextures, mFramebufferWidth, mFramebufferHeight);
        }
    }

    /**
     * 释放 OpenGL 离屏渲染。
     */
    public void release() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
            return;
        }

        releaseGLResource();

        // After release the core is back to its uninitialised state, so init() may be called
        // again.
        mFramebufferWidth = 0;
        mFramebufferHeight = 0;
        mWorkThread = null;
    }

    /**
     * 释放 FrameBuffer、Texture。
     * <p> 注意：需要在当前线程的 EGL 环境中调用。
     */
    protected void releaseGLResource() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "onReleaseGLResource() error! (mWorkThread != Thread.currentThread())");
            return;
        }

        // The framebuffer is deleted before the texture attached to it.
        if (mFramebuffers != null) {
            BaseGLUtils.deleteFramebuffers(mFramebuffers);
            mFramebuffers = null;
        }

        if (mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
        }
    }

    /**
     * 设置 Framebuffer 相对应的纹理大小。
     *
     * @param width 将要调整到的宽度
     * @param height 将要调整到的高度
     * @return 如果成功返回 0，失败返回负值
     */
    public int setFramebufferSize(int width, int height) {
        if (width < 0 || height < 0) {
            LogDebug.e(TAG, "setFramebufferSize() error! width = " + width + ", height = " + height);
            return -1;
        }
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setFramebufferSize() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        // An unchanged size does nothing. With no GL objects yet, only the size is stored and it
        // is used by the next initGLResource().
        if (width != mFramebufferWidth || height != mFramebufferHeight) {
            mFramebufferWidth = width;
            mFramebufferHeight = height;

            if (mFramebuffers != null) {
                releaseGLResource();
                initGLResource();
            }
        }
        return 0;
    }

    //*********************************************** end protected 方法 **********************************************
}
