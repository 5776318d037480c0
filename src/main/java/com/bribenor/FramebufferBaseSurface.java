/*
 * Wraps a FramebufferCore, its framebuffer plus one 2D texture, as a surface that other surfaces
 * can read as a TEXTURE_2D source, either creating the core itself or reusing one passed to
 * init(). When built with a target interface, that interface binds the framebuffer before each
 * draw and restores the previous binding afterwards, so renders drawn on this surface land in its
 * texture. mHasTexture records whether the texture holds a successful frame; it is cleared when
 * the GL resources are released or the size changes. GL objects are created in init() when an EGL
 * context already exists, otherwise in onInitGLResource(). init(), readPixels() and release() act
 * only on the work thread.
 */
package com.bribenor;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;

import java.nio.IntBuffer;

/**
 * 离屏渲染的 Surface 封装。
 */
public class FramebufferBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.FramebufferBaseSurface";

    /**
     * True when the core came from init()'s argument; release() only releases a core it created
     * itself.
     */
    private Boolean mExternalCore; // 是不是外部 FramebufferCore 实例
    protected FramebufferCore mFramebufferCore; // 封装 FrameBuffer、 Texture 的 id
    /**
     * Lets afterDrawSurface() tell a failed draw on an empty texture from one that still shows an
     * earlier frame.
     */
    private boolean mHasTexture;
    /**
     * Only one distinct source may be bound at a time; release() unbinds it from both sides.
     */
    private SourceBaseSurface mBoundSourceBaseSurface; // 与这个 mFramebufferCore 绑定的 SourceBaseSurface，离屏渲染的源

    /**
     * 构造函数。
     */
    public FramebufferBaseSurface() {
        // Defaults to having a target interface and counting the frame rate.
        this(true);
    }

    /**
     * 构造函数。
     *
     * @param targetInterface 见 {@link BaseSurface.TargetBaseSurfaceInterface}
     */
    public FramebufferBaseSurface(boolean targetInterface) {
        this(targetInterface, true);
    }

    /**
     * 构造函数。
     *
     * @param targetInterface 见 {@link BaseSurface.TargetBaseSurfaceInterface}
     * @param detectFPS 是否统计渲染的帧率
     */
    public FramebufferBaseSurface(boolean targetInterface, boolean detectFPS) {
        super(detectFPS);

        if (targetInterface) {
            setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(detectFPS) {

                //****************************************  begin 保存/恢复 Framebuffer  ****************************************//
                int mBindingFramebuffer = 0;

                @Override
                public int beforeDrawSurface() {
                    // Saving the current binding lets afterDrawSurface() restore it; without that,
                    // later drawing by the caller would also go into this offscreen buffer.
                    mBindingFramebuffer = BaseGLUtils.getBindingFramebuffer();
                    BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
                    return 0;
                }

                @Override
                public int afterDrawSurface(int renderResult) {
                    BaseGLUtils.bindFramebuffer(mBindingFramebuffer);
                    mBindingFramebuffer = 0;

                    // A result of 0 marks the texture as filled. A later failure is reported as 1
                    // because the texture still holds the previous frame; a failure before any
                    // success is passed through unchanged.
                    if (renderResult == 0) {
                        mHasTexture = true;
                    } else {
                        if (mHasTexture) {
                            renderResult = 1;
                        }
                    }
                    return renderResult;
                }
                //****************************************  end 保存/恢复 Framebuffer  ****************************************//
            });
        }


    }

    // ******************************************************   begin 重写/实现父类的方法   ******************************************************


    @Override
    public int getTextureID() {
        // Returns the core's texture id, which is 0 before the GL resources exist and -1 off the
        // core's thread.
        return mFramebufferCore.getTextureID();
    }

    /**
     * 获取 OpenGL 设定如何对像素进行采用于纹理的类型。
     * <p> 注意：必须重写并且提供。
     *
     * @return 获取 OpenGL 设定如何对像素进行采用于纹理的类型 {@link BaseGLUtils.TextureType}
     */
    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    @Override
    protected int onDrawSurface(long timestampNs) {
        TargetBaseSurfaceInterface targetInterface = getTargetBaseSurfaceInterface();
        // Drawing is delegated to the target interface, which is passed as its own target.
        return targetInterface.drawSurfaceOnTarget(targetInterface, timestampNs);
    }

    /**
     * 初始化 OpenGL 资源。
     * <p> 注意：如果有需要，必须要重写并且提供。
     */
    @Override
    protected void onInitGLResource() {
        // The core skips ids it already holds, so repeated calls create nothing twice.
        initGLResource();
    }

    /**
     * 释放 OpenGL 资源。
     * <p>注意：如果有需要，必须要重写并且提供。
     */
    @Override
    protected void onReleaseGLResource() {
        // The texture has just been deleted, so no earlier frame is left to report.
        mFramebufferCore.releaseGLResource();
        mHasTexture = false;
    }

    /**
     * 当 Surface 的大小需要调整时改调用这个方法。
     *
     * @param width 将要调整到的宽度
     * @param height 将要调整到的高度
     * @return 如果成功返回 0，失败返回负值
     */
    @Override
    public int setSurfaceSize(int width, int height) {
        // The base check runs first, so on failure the core keeps its old size.
        int ret = super.setSurfaceSize(width, height);
        if (ret != 0) {
            return ret;
        }

        // The core recreates its GL objects only when they exist and the size differs; the new
        // texture is empty, hence the reset below. With a core passed to init() this resizes that
        // shared core too.
        mFramebufferCore.setFramebufferSize(width, height);
        mHasTexture = false;
        return 0;
    }

    // ******************************************************   end 重写/实现父类的方法   ******************************************************


    //*********************************************** begin public 方法 **********************************************

    /**
     * 初始化操作。
     *
     * @param framebufferCore 要复用的 FramebufferCore 实例
     * @param width 离屏渲染的 Framebuffer 的宽度
     * @param height 离屏渲染的 Framebuffer 的高度
     * @return 如果成功返回 0，否则返回负值
     */
    public int init(FramebufferCore framebufferCore, int width, int height) {
        // A passed-in core must belong to this thread and have a non-negative size; the width and
        // height arguments are checked only when no core is given.
        if (framebufferCore != null) {
            if (framebufferCore.getWorkThread() != Thread.currentThread()) {
                LogDebug.e(TAG, "init() error! (framebufferCore.getWorkThread() != Thread.currentThread())");
                return -1;
            }
            if (framebufferCore.getFramebufferWidth() < 0 || framebufferCore.getFramebufferHeight() < 0) {
                LogDebug.e(TAG, "init() error! framebufferCore.getFramebufferWidth() = " + framebufferCore.getFramebufferWidth()
                        + ", framebufferCore.getmFramebufferHeight() = " + framebufferCore.getFramebufferHeight());
                return -1;
            }
        } else {
            if (width < 0 || height < 0) {
                LogDebug.e(TAG, "init() error! width = " + width + ", height = " + height);
                return -1;
            }
        }

        if (super.init() < 0) {
            return -1;
        }

        // For a passed-in core its own size is used and the width and height arguments are
        // ignored.
        if (framebufferCore != null) {
            mExternalCore = true;
            mFramebufferCore = framebufferCore;
            setSurfaceSize(framebufferCore.getFramebufferWidth(), framebufferCore.getFramebufferHeight());
        } else {
            mExternalCore = false;
            mFramebufferCore = new FramebufferCore();
            mFramebufferCore.init(width, height);
            setSurfaceSize(width, height);
        }

        mHasTexture = false;

        // With no EGL context yet, the GL objects are created later through onInitGLResource().
        if (EglCoreProxy.haveEGLContext()) {
            initGLResource();
        }

        return 0;
    }

    private void initGLResource() {
        mFramebufferCore.initGLResource();
    }

    /**
     * 从这个离屏渲染的 Framebuffer 中读取像素数据。
     *
     * <p> 注意：需要在当前线程的 EGL 环境中调用。
     * <p> 注意：会绑定、并且还原绑定前的 Framebuffer。
     *
     * @param x 水平方向开始读取像素的偏移位置
     * @param y 垂直方向开始读取像素的偏移位置
     * @param width 水平方向读取像素的宽度
     * @param height 垂直方向读取像素的高度
     * @param pixels 存储读取到像素的缓存
     * @return 如果成功返回 0，失败返回负值
     */
    public int readPixels(int x, int y, int width, int height, IntBuffer pixels) {
        if (width <= 0 || height <= 0 || pixels == null) {
            LogDebug.e(TAG, "readPixels() error! width = " + width + ", height = " + height
                    + ", pixels = " + pixels);
            return -1;
        }
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "readPixels() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // Binds this framebuffer only for the read and then restores whatever was bound before; x
        // and y are passed on unchecked.
        int bindingFramebuffer = BaseGLUtils.getBindingFramebuffer();
        BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
        BaseGLUtils.readPixels(x, y, width, height, pixels);
        BaseGLUtils.bindFramebuffer(bindingFramebuffer);
        return 0;
    }

    /**
     * 释放 Surface。
     */
    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        // Only a core created here is released; the reference is dropped in both cases, leaving a
        // passed-in core to its owner.
        if (mFramebufferCore != null) {
            if (!mExternalCore) {
                mFramebufferCore.release();
            }
            mFramebufferCore = null;
        }

        // The source is told to forget this framebuffer so it no longer points at a released
        // surface.
        if (mBoundSourceBaseSurface != null) {
            mBoundSourceBaseSurface.setBoundTargetFramebuffer(null);
            mBoundSourceBaseSurface = null;
        }

        super.release();
    }

    //*********************************************** end public 方法 **********************************************


    //*********************************************** begin protected 方法 **********************************************

    /**
     * 设置确定与这个离屏渲染 Framebuffer 绑定的 SourceBaseSurface，
     * SourceBaseSurface 是这个离屏渲染的源。
     *
     * @param baseSurface 与这个离屏渲染 Framebuffer 绑定的 SourceBaseSurface，也就是离屏渲染的源
     * @return 成功返回 0，失败返回负值
     */
    protected int setBoundSourceBaseSurface(SourceBaseSurface baseSurface) {
        // A bound source can be replaced only by itself or by null. Example: with A bound, passing
        // B returns -1, passing null clears it, and passing A returns 0.
        if (baseSurface != null && mBoundSourceBaseSurface != null) {
            if (baseSurface != mBoundSourceBaseSurface) {
                LogDebug.e(TAG, "setBoundSourceBaseSurface() error! (baseSurface != null && mBoundSourceBaseSurface != null && baseSurface != mBoundSourceBaseSurface)");
                return -1;
            }
        }
        mBoundSourceBaseSurface = baseSurface;
        return 0;
    }

    //*********************************************** end protected 方法 **********************************************
}
