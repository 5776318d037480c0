/*
 * Shows one still image, decoded from a file path, as a 2D GL texture source. init() checks the
 * path and runs the parent init. It creates the texture only if an EGL context is current, then
 * calls setPng(), which decodes the file once just to read its size and stores the path. The pixel
 * upload waits until onDrawSurface() decodes the file again and uploads it on the first draw;
 * mHasTexture then makes later draws return 1 without decoding. GL resources follow the
 * onInitGLResource/onReleaseGLResource hooks, and release() must run on the work thread.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;

public class PNGBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.PNGBaseSurface";

    // mTextures == null，说明尚未调用genTexture()生成Texture，
    // 因此，不应该调用texImage2D()加载图像。
    private int[] mTextures;
    // mHasTexture==true，表示texImage2D()已经成功加载了图像。
    private boolean mHasTexture;
    private String mUrl;

    /**
     * Creates the single texture only when none exists, so calls from both init() and the GL hook
     * never make a second one.
     */
    private void initGLResource() {
        if(mTextures == null) {
            mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
        }
    }

    /**
     * Clearing mHasTexture together with the texture makes the next draw upload the image again
     * into the texture created later by initGLResource().
     */
    private void releaseGLResource() {
        if(mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
            mHasTexture = false;
        }
    }

    @Override
    public int getTextureID() {
        // Returns 0 while no texture exists, for example before any EGL context was available.
        return mTextures != null ? mTextures[0] : 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    /**
     * 对PNGBaseSurface进行初始化。
     * @param url 非null。
     * @return 0 = 成功。
     *         -1 = 失败。
     */
    public int init(String url) {
        if(url == null) {
            LogDebug.e(TAG, "init() error! (url == null)");
            return -1;
        }

        if(super.init() < 0) {
            return -1;
        }

        // With no current EGL context no texture can be made yet; onInitGLResource() creates it
        // later.
        if(EglCoreProxy.haveEGLContext()) {
            initGLResource();
        }

        // init() fails when setPng() fails, e.g. when the file cannot be decoded or the thread is
        // wrong.
        if(setPng(url) < 0) {
            // Undoes the parent init, so a failed init leaves the object ready for another init()
            // call.
            release();
            return -1;
        }
        return 0;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    @Override
    protected int onDrawSurface(long shareContextNativeHandle) {
        // Returns 1 when the texture already holds the current image, so each image is decoded and
        // uploaded once until setPng() or a GL release clears the flag.
        if(mHasTexture) {
            return 1;
        }

        // The file is decoded again here. If that fails, the draw returns -1 and mHasTexture stays
        // false, so the next draw tries again.
        final Bitmap bitmap = BitmapFactory.decodeFile(mUrl);
        if (bitmap != null) {
            BaseGLUtils.texImage2D(mTextures[0], bitmap);
            // The bitmap size is used only when the surface has no positive size yet; setPng()
            // normally sets it first.
            if(getSurfaceWidth() <= 0 || getSurfaceHeight() <= 0) {
                setSurfaceSize(bitmap.getWidth(), bitmap.getHeight());
            }
            // The bitmap is needed only for the upload, so its pixel memory is freed at once.
            bitmap.recycle();
            mHasTexture = true;
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    protected void onInitGLResource() {
        initGLResource();
    }

    @Override
    protected void onReleaseGLResource() {
        releaseGLResource();
    }

    /**
     * 释放PNGBaseSurface资源。
     * 注意，调用此方法之后仍然可以再次调用init方法。
     * 必须在getWorkThread()所标识的线程中调用。
     */
    @Override
    public void release() {
        if(getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        releaseGLResource();
        super.release();
    }

    /**
     * 设置PNGBaseSurface的图片。
     * 图像在下一次绘制时由texImage2D()加载。
     * @param url 图片的url，不能为null。
     * @return 0 = 成功。
     *         -1 = 失败：url为null、图片解码失败，或者不在getWorkThread()所标识的线程中调用。
     */
    public int setPng(String url) {
        if(url == null) {
            LogDebug.e(TAG, "setPng() error! (url == null)");
            return -1;
        }

        // Decoded only to learn the width and height; the pixels are freed at once and decoded
        // again on the next draw.
        final Bitmap bitmap = BitmapFactory.decodeFile(url);
        if (bitmap == null) {
            LogDebug.e(TAG, "setPng() error! (bitmap == null)");
            return -1;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        bitmap.recycle();

        if(getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setPng() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // Clearing mHasTexture makes the next onDrawSurface() upload the new file. A call on the
        // wrong thread returns before any of this state changes.
        mHasTexture = false;
        mUrl = url;
        setSurfaceSize(width, height);
        return 0;
    }
}
