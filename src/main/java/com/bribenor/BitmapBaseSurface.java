/*
 * Source surface that shows an Android Bitmap through one 2D GL texture: the bitmap is uploaded on
 * the first draw after it is set or after the texture is recreated, and later draws report
 * DRAW_SURFACE_SKIP. The surface size follows the bitmap's width and height, and the bitmap is
 * recycled on replacement or release when recycleWhenRelease was passed.
 */
package com.bribenor;

import android.graphics.Bitmap;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;

public class BitmapBaseSurface extends SourceBaseSurface
{
	private final static String TAG = "BaseRender.BitmapBaseSurface";
	private int[] mTextures;
	/**
	 * True once the current bitmap is in the texture; a new bitmap or a deleted texture clears it,
	 * so the next draw uploads again.
	 */
	protected boolean mHasTexture;
	protected Bitmap mBitmap;
	private boolean mRecycleWhenRelease;
	
	private void initGLResource()
	{
		if (mTextures == null)
		{
			mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
		}
	}
	
	private void releaseGLResource()
	{
		if (mTextures != null)
		{
			BaseGLUtils.deleteTextures(mTextures);
			mTextures = null;
			mHasTexture = false;
		}
	}
	
	/**
	 * Returns 0 when no texture exists, before GL resources are created or after they are
	 * released.
	 */
	@Override
	public int getTextureID()
	{
		if (mTextures != null)
		{
			return mTextures[0];
		}
		return 0;
	}
	
	@Override
	public BaseGLUtils.TextureType getTextureType()
	{
		return BaseGLUtils.TextureType.TEXTURE_2D;
	}
	
	/**
	 * init() must run first because it clears mBitmap and because setBitmap checks the work thread
	 * that init sets.
	 */
	public int init(Bitmap bitmap, boolean recycleWhenRelease)
	{
		// check parameters.
		if (bitmap == null || bitmap.isRecycled())
		{
			LogDebug.e(TAG, "init() error! (bitmap == null || bitmap.isRecycled())");
			return -1;
		}
		
		if (init() < 0)
		{
			return -1;
		}

		setBitmap(bitmap, recycleWhenRelease);
		
		return 0;
	}
	
	@Override
	protected BaseRender newDefaultBaseRender()
	{
		return new SquareTexturesBaseRender();
	}
	
	@Override
	protected int onDrawSurface(long tmms)
	{
		int ret;
		if (mHasTexture)
		{
			ret = DRAW_SURFACE_SKIP;
		}
		else
		{
			ret = DRAW_SURFACE_OK;
			BaseGLUtils.texImage2D(mTextures[0], mBitmap);
			mHasTexture = true;
		}
		return ret;
	}
	
	@Override
	protected void onInitGLResource()
	{
		initGLResource();
	}
	
	@Override
	protected void onReleaseGLResource()
	{
		releaseGLResource();
	}
	
	@Override
	public void release()
	{
		if (getWorkThread() != Thread.currentThread())
		{
			LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
			return;
		}
		releaseGLResource();

		if (mBitmap != null)
		{
			if (mRecycleWhenRelease)
			{
				mBitmap.recycle();
			}
			mBitmap = null;
		}

		super.release();
	}
	
	public int setBitmap(Bitmap bitmap, boolean recycleWhenRelease)
	{
		// check parameters
		if (bitmap == null || bitmap.isRecycled())
		{
			LogDebug.e(TAG, "setBitmap() error! (bitmap == null || bitmap.isRecycled())");
			return -1;
		}
		if (getWorkThread() != Thread.currentThread())
		{
			LogDebug.e(TAG, "setBitmap() error! (getWorkThread() != Thread.currentThread())");
			return -1;
		}
		
		// release old bitmap.
		if (mBitmap != null)
		{
			// An owned bitmap is recycled only when a different one replaces it, so setting the
			// same bitmap again keeps it usable while forcing a re-upload.
			if (mRecycleWhenRelease && mBitmap != bitmap)
			{
				mBitmap.recycle();
			}
			mBitmap = null;
			mHasTexture = false;
		}
		
		mBitmap = bitmap;
		mRecycleWhenRelease = recycleWhenRelease;
		// The surface takes the bitmap's dimensions, and queued renders are notified only when
		// they differ from the current size.
		setSurfaceSize(mBitmap.getWidth(), mBitmap.getHeight());
		

		return 0;
	}
	
	@Override
	public int init()
	{
		if (super.init() < 0)
		{
			return -1;
		}
		// Without a current EGL context the texture is created later by onInitGLResource.
		if (EglCoreProxy.haveEGLContext())
		{
			initGLResource();
		}

		mHasTexture = false;
		mBitmap = null;
		mRecycleWhenRelease = true;
		
		return 0;
	}
}
