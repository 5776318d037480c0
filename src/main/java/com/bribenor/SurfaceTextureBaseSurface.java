/*
 * Exposes an external-OES GL texture, fed by a SurfaceTexture, as a render source. init stores a
 * listener and Handler, and builds the texture and SurfaceTexture at once only if an EGL context
 * exists; otherwise onInitGLResource builds them later. The frame callback sets mFrameAvailable,
 * and onDrawSurface consumes that flag to latch the image. The created, updating and destroyed
 * listener callbacks are posted to the Handler when one is set, and are otherwise called inline.
 * mHasTexture records whether any image has been latched since the texture was made. release and
 * resetSurfaceTexture only log and return when called off getWorkThread().
 */
package com.bribenor;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;

public class SurfaceTextureBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.SurfaceTextureBaseSurface";
    private int[] mTextures;
    private SurfaceTexture mSurfaceTexture;
    private SurfaceTextureListener mListener;
    private Handler mListenerHandler;
    private boolean mHasTexture;
    private boolean mFrameAvailable;
    /**
     * Only the current mSurfaceTexture counts, so a late callback from a texture already replaced
     * or released is ignored. Below Lollipop the image is latched here in the callback; from
     * Lollipop on, latching is left to onDrawSurface.
     */
    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (surfaceTexture == mSurfaceTexture) {
                mFrameAvailable = true;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mSurfaceTexture.updateTexImage();
                }
                if (mListener != null) {
                    mListener.onFrameAvailable(mSurfaceTexture);
                }
            }
        }
    };

    public interface SurfaceTextureListener {
        void onFrameAvailable(SurfaceTexture surfaceTexture);
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);
        void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture);
        boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);
    }

    /**
     * Logs a warning with a fresh stack trace on every release so the caller shows in the log; the
     * buffer-size override only delegates.
     */
    public class BaseSurfaceTexture extends SurfaceTexture {
        BaseSurfaceTexture(int texName) {
            super(texName);
        }

        @Override
        public void release() {
            LogDebug.w(TAG, "SurfaceTexture.release() surfaceTexture = " + this
                    , new Exception(TAG));
            super.release();
        }

        @Override
        public void setDefaultBufferSize(int width, int height) {
            super.setDefaultBufferSize(width, height);
        }
    }

    /**
     * Returns -1 when the base init fails, else 0. The state flags are reset before any GL work,
     * so a created texture starts with no latched image.
     */
    public int init(Handler listenerHandler, SurfaceTextureListener listener) {
        if (super.init() < 0) {
            return -1;
        }

        mHasTexture = false;
        mListenerHandler = listenerHandler;
        mListener = listener;
        mFrameAvailable = false;

        if (EglCoreProxy.haveEGLContext()) {
            initGLResource();
        }
        return 0;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    @Override
    public int getTextureID() {
        /* If you call this method, If SurfaceTexture is null then texture's data may be not available.*/
        if (mTextures != null) {
            return mTextures[0];
        }
        // A result of 0 means no texture has been generated yet, or it has been deleted by
        // releaseGLResource.
        return 0;
    }

    @Override
    public int getTextureMatrix(float [] matrix) {
        // The transform is only meaningful after updateTexImage has run at least once, so before
        // the first frame this returns -1 and leaves matrix untouched.
        if (mSurfaceTexture != null && mHasTexture) {
            mSurfaceTexture.getTransformMatrix(matrix);
        } else {
            LogDebug.e(TAG, "getTextureMatrix() error! mSurfaceTexture = "+
                            mSurfaceTexture + ", mHasTexture = " + mHasTexture);
            return -1;
        }
        return 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected int onDrawSurface(long renderTimeNanos) {
        /*
         * Return values:
         *      0   success operation.
         *      1   The mSurfaceTexture have any data that received from the image stream.
         *      2   The mSurfaceTexture haven't any data that received from the image stream.
         *
         */
        int ret = 1;
        // Traced: a pending frame gives 0; no new frame but one latched earlier gives 1, and the
        // texture still holds that old image; nothing ever latched gives 2.
        if (mFrameAvailable) {
            mFrameAvailable = false;
            if (mListener != null) {
                final SurfaceTextureListener listener = mListener;
                if (mListenerHandler != null) {
                    // The texture is captured now so the posted callback reports this texture even
                    // if a reset swaps the field before the Handler runs it.
                    final SurfaceTexture surfaceTexture = mSurfaceTexture;
                    mListenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSurfaceTextureUpdating(surfaceTexture);
                        }
                    });
                } else {
                    listener.onSurfaceTextureUpdating(mSurfaceTexture);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    mSurfaceTexture.updateTexImage();
                } catch (Exception e) {
                    LogDebug.e(TAG, "onDrawSurface() mSurfaceTexture.updateTexImage() error! surfaceTexture = "
                            + mSurfaceTexture);
                    // The message is extended with the texture and the original stack trace is
                    // kept, but the cause passed on is e's own cause, not e.
                    RuntimeException exception = new RuntimeException(e.getMessage()
                            + " (surfaceTexture = " + mSurfaceTexture + ")", e.getCause());
                    exception.setStackTrace(e.getStackTrace());
                    throw exception;
                }
            }
            mHasTexture = true;
            ret = 0;
        } else if (!mHasTexture) {
            ret = 2;
        }

        return ret;
    }

    private void initGLResource() {
        // Each step runs only if its resource is missing, so repeated calls keep the existing
        // objects; if genTextures returns null, no SurfaceTexture is made.
        if (mTextures == null) {
            mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES);
        }

        if (mSurfaceTexture == null && mTextures != null) {
            mSurfaceTexture = new BaseSurfaceTexture(mTextures[0]);
            mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);

            if (mListener != null) {
                final SurfaceTextureListener listener = mListener;
                final SurfaceTexture surfaceTexture = mSurfaceTexture;
                if (mListenerHandler != null) {
                    mListenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSurfaceTextureCreated(surfaceTexture);
                        }
                    });
                } else {
                    listener.onSurfaceTextureCreated(mSurfaceTexture);
                }
            }
        }
    }

    private void releaseGLResource() {
        // With a listener, the SurfaceTexture is released only when onSurfaceTextureDestroyed
        // returns true. On the Handler path that decision runs later, after the field below has
        // already been cleared. Without a listener it is released directly.
        if (mSurfaceTexture != null) {
            if (mListener != null) {
                final SurfaceTextureListener listener = mListener;
                final SurfaceTexture surfaceTexture = mSurfaceTexture;
                if (mListenerHandler != null) {
                    mListenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean needRelease;
                            needRelease = listener.onSurfaceTextureDestroyed(surfaceTexture);
                            if (needRelease) {
                                surfaceTexture.release();
                            }
                        }
                    });
                } else {
                    if (listener.onSurfaceTextureDestroyed(surfaceTexture)) {
                        mSurfaceTexture.release();
                    }
                }
            } else {
                mSurfaceTexture.release();
            }
            // Clearing the field makes the identity check in the frame callback drop any callback
            // that arrives late.
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture = null;
        }

        mFrameAvailable = false;

        if (mTextures != null) {
            // mHasTexture is reset only here, together with deleting the texture name.
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
            mHasTexture = false;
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

    @Override
    public void release() {
        // When called from another thread, nothing is freed and the listener stays attached.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        releaseGLResource();
        // These are cleared only after releaseGLResource, so the destroyed callback still reaches
        // the listener.
        mListener = null;
        mListenerHandler = null;

        super.release();
    }

    public void resetSurfaceTexture() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "resetSurfaceTexture() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        // Without an EGL context this does nothing. Otherwise producers must move to the new
        // SurfaceTexture, which is announced through onSurfaceTextureCreated, because the old one
        // is torn down.
        if (EglCoreProxy.haveEGLContext()) {
            releaseGLResource();
            initGLResource();
        }
    }
}
