package com.bralefen.video_render;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import com.bribenor.SurfaceTextureBaseSurface;

/**
 * The texture source that a render item (player or camera) draws into, for a render view: the
 * view's listener hears the texture's life (it attaches and starts the item), and the view's
 * controller hears the item's first frame after each new texture and every frame after. The view
 * keeps the area of the screen that the picture takes here.
 */
public class RenderItemBaseSurface extends SurfaceTextureBaseSurface {

    private final Handler mHandler;
    private final IRenderItemBaseControler mControler;
    private SurfaceTextureListener mOutListener;
    private IVideoRenderItem mRenderItem;
    private RenderItemInfo mRenderItemInfo;
    private boolean mWaitingFirstFrame = true;
    private int mViewScreenX;
    private int mViewScreenY;
    private int mViewScreenWidth;
    private int mViewScreenHeight;

    private final SurfaceTextureListener mListener = new SurfaceTextureListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (mOutListener != null) {
                mOutListener.onFrameAvailable(surfaceTexture);
            }
            if (mWaitingFirstFrame && mRenderItemInfo != null) {
                mWaitingFirstFrame = false;
                mControler.onFirstFrameAvailable(mRenderItemInfo.uid,
                        mRenderItem == null ? 0 : mRenderItem.getRotate(), mRenderItemInfo.sn, mRenderItemInfo.renderType);
            }
            mControler.onFrameAvailable();
        }

        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            mWaitingFirstFrame = true;
            if (mOutListener != null) {
                mOutListener.onSurfaceTextureCreated(surfaceTexture);
            }
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {
            if (mOutListener != null) {
                mOutListener.onSurfaceTextureUpdating(surfaceTexture);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return mOutListener == null || mOutListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
    };

    public RenderItemBaseSurface(Handler handler, IRenderItemBaseControler controler, boolean mirror) {
        mHandler = handler;
        mControler = controler;
        controler.setLiveMirror(mirror);
    }

    public void setOutSurfaceTextureListener(SurfaceTextureListener listener) {
        mOutListener = listener;
    }

    /** Returns 0, or -1 without an item or info or when the surface was already set up. */
    public int init(IVideoRenderItem item, RenderItemInfo info, int flags) {
        if (item == null || info == null) {
            return -1;
        }
        mRenderItem = item;
        mRenderItemInfo = info;
        mWaitingFirstFrame = true;
        return super.init(mHandler, mListener);
    }

    /** The camera behind the item changed: its next frame counts as a first frame again. */
    public void switchCamera() {
        mWaitingFirstFrame = true;
    }

    public void setViewScreenRect(int x, int y, int width, int height) {
        mViewScreenX = x;
        mViewScreenY = y;
        mViewScreenWidth = width;
        mViewScreenHeight = height;
    }

    public int getViewScreenX() {
        return mViewScreenX;
    }

    public int getViewScreenY() {
        return mViewScreenY;
    }

    public int getViewScreenWidth() {
        return mViewScreenWidth;
    }

    public int getViewScreenHeight() {
        return mViewScreenHeight;
    }
}
