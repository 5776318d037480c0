/*
 * Holds the size and output Surface for one render target, together with a per-instance window id
 * taken from MTOgreRender when the object is created. A Surface is made only from a non-null
 * SurfaceTexture; its buffer size is first set to the window size so frames match width and
 * height. Replacing the texture or calling release frees this class's Surface, drops the texture
 * reference and leaves the texture itself unreleased.
 */
package com.welsatix.ogre;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.welsatix.utils.MTLog;
import com.welsatix.view.MTSurfaceTextureEx;

@SuppressLint("NewApi") 
public class MTOgreRenderWindow {
	
	private static final String TAG = "MTRenderWindow";
	
	/**
	 * Assigned once per instance as it is built, before either constructor body runs.
	 */
	private int mWindowId = MTOgreRender.getRenderWindowIndex();
	
	private int mWidth,mHeight;
	
	private SurfaceTexture mSurfaceTexture;
	
	private Surface mSurface;
	
	public MTOgreRenderWindow(int width,int height,SurfaceTexture texture){
		
		mWidth = width;
		mHeight = height;
		
		if(texture!=null){
			mSurfaceTexture = texture;
			mSurface = creatSurface(texture);
		}
	}
	
	/**
	 * Creates a window with no texture; getSurface returns null until setSurfaceTexture is given
	 * one.
	 */
	public MTOgreRenderWindow(int width,int height){
		
		mWidth = width;
		mHeight = height;
	}
	
	private Surface creatSurface(SurfaceTexture texture) {

		if (texture == null) {
			MTLog.e(TAG, "creatSurface aready surface texture");
			return null;
		}	
		// Must come before the Surface is created so the producer's buffers get the window's width
		// and height.
		texture.setDefaultBufferSize(mWidth, mHeight);
			
		return new Surface(texture);
	}

	public int getHeight() {
		return mHeight;
	}

	public Surface getSurface() {
		return mSurface;
	}

	public SurfaceTexture getSurfaceTexture() {
		return mSurfaceTexture;
	}

	public int getWidth() {
		return mWidth;
	}
	
	public int getWindowId() {
		return mWindowId;
	}
	
	public void release(){
		
		if(mSurface!=null){
			mSurface.release();
			mSurface = null;
		}
		mSurfaceTexture = null;
	}

	public void setSurfaceTexture(SurfaceTexture surface) {
		
		// The old Surface is released first, so a null argument leaves the window with no output
		// at all.
		if(mSurface!=null){
			mSurface.release();
			mSurface = null;
		}
		
		mSurfaceTexture = null;
		
		if(surface!=null){
			mSurfaceTexture = surface;
			mSurface = creatSurface(mSurfaceTexture);
		}
		
	}
	
	public void setSurfaceTexture(MTSurfaceTextureEx surface) {
		
		if(mSurface!=null){
			mSurface.release();
			mSurface = null;
		}
		
		mSurfaceTexture = null;
		
		// If the wrapper holds no texture, the window ends up with neither texture nor Surface.
		if(surface!=null && surface.getSurfaceTexture()!=null){
			mSurfaceTexture = surface.getSurfaceTexture();
			mSurface = creatSurface(mSurfaceTexture);
		}
		
	}
	
}
