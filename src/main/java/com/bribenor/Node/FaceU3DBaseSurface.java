/*
 * Supplies a 2D texture drawn by a libGDX-based renderer loaded from a config string. init stores
 * the context, config, callback interface and size, then builds GL resources at once if an EGL
 * context exists, or later through onInitGLResource. Each draw records its timestamp so the
 * renderer's detection callback can ask the interface for face data for that frame. Load messages
 * go to handleNotifyMsg, which reports errors or turns on face detection. Resizing rebuilds the GL
 * resources, and release only proceeds on the work thread.
 */
package com.bribenor.Node;

import android.content.Context;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseGLUtils;
import com.bribenor.BaseRender;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;

import java.lang.ref.WeakReference;

import net.melraro.gdxImpl.RDGdxNotify;
import net.melraro.gdxImpl.RDGdxRender;
import net.melraro.gdxImpl.RDGdxRenderManager;

public class FaceU3DBaseSurface extends SourceBaseSurface {
    private final static String TAG = "BaseRender.FaceU3DBaseSurface";

    private RDGdxRender mGdxRender;
    private RDGdxRenderManager mGdxRenderManager;

    private WeakReference<Context> mWeakContext;
    private String mConfig;


    /**
     * The timestamp of the frame being drawn, read by getDetectInfo so face data matches that
     * frame.
     */
    private long mRenderingTimestamp;
    private FaceU3DBaseSurfaceInterface mFaceUInterface;

    public FaceU3DBaseSurface() {
        super(false);
    }

    @Override
    public int getTextureID() {
        // Returns 0 until the renderer has been created.
        if (mGdxRender != null) {
            return mGdxRender.getTextureName();
        }

        return 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    /**
     * Returns -1 on a null argument or a failed base init, and 0 otherwise. The size goes through
     * super.setSurfaceSize, so the override's release-and-rebuild does not run here.
     */
    public int init(Context context, String config, int width, int height,
                    FaceU3DBaseSurfaceInterface faceUInterface) {
        if (context == null || config == null || faceUInterface == null) {
            LogDebug.e(TAG, "init() error! context == null || config == null || faceUInterface == null");
            return -1;
        }

        int ret = super.init();
        if (ret < 0) {
            return -1;
        }

        mWeakContext = new WeakReference<>(context);
        mConfig = config;
        mFaceUInterface = faceUInterface;
        super.setSurfaceSize(width, height);

        if (EglCoreProxy.haveEGLContext()) {
            initGLResource();
        }

        return 0;
    }

    private void handleNotifyMsg(String msg, int result, int option, String description) {
        // 101: load result, a non-zero option is an error code
        if (result == 101) {
            LogDebug.i(TAG, "notifyMsg uniqueName " + msg);
            if (option != 0) {
                mFaceUInterface.onError(option, description);
            }
        } else if (result == 103) {
            // 103: requested detect style, bit 1 is the face mesh
            if ((option & 1) != 0) {
                LogDebug.i(TAG, "DetectStyle facemesh");
                mFaceUInterface.openFaceDetection();
            }
        }
    }

    /**
     * Returns early when a manager already exists, so repeated calls build nothing twice. It also
     * returns early when the EGL context or the weakly held Android context is null, or when
     * either dimension is not positive. Nothing is built then, and a later onInitGLResource or
     * setSurfaceSize call tries again.
     */
    private void initGLResource() {
        if (mGdxRenderManager != null) {
            return;
        }

        Object context = mFaceUInterface.getEGLContext();
        Context androidContext = mWeakContext.get();
        int width = getSurfaceWidth();
        int height = getSurfaceHeight();
        if (context == null || androidContext == null || width <= 0 || height <= 0) {
            return;
        }

        mGdxRenderManager = new RDGdxRenderManager();
        int success = mGdxRenderManager.init(context, androidContext, width, height, new RDGdxNotify.LibGdxManagerListen() {
            @Override
            public byte[] getDetectInfo(int detectStyle) {
                // Detect style 1 returns face data for the frame being drawn. Any other style gets
                // null.
                if (detectStyle == 1) {
                    return mFaceUInterface.getFaceInfo(mRenderingTimestamp);
                }

                return null;
            }

            @Override
            public void notifyRenderComplete(Object o) {

            }

            @Override
            public void notifyMsg(int result, int option, String description) {

            }
        }, null);
        // The failed manager is released and cleared, so a later call can try again.
        if (success < 0) {
            mGdxRenderManager.release();
            mGdxRenderManager = null;
            return;
        }

        mGdxRender = new RDGdxRender(TAG);
        // The load is asynchronous: its results arrive through handleNotifyMsg, and onDrawSurface
        // draws only once isRenderReady is true.
        mGdxRender.asyLoad(mGdxRenderManager, mConfig, (msg, result, option, description) ->
                handleNotifyMsg(msg, result, option, description));
    }

    /**
     * The renderer is released before the manager it was loaded into.
     */
    private void releaseGLResource() {
        if (mGdxRender != null) {
            mGdxRender.release();
            mGdxRender = null;
        }

        if (mGdxRenderManager != null) {
            mGdxRenderManager.release();
            mGdxRenderManager = null;
        }
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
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
    protected int onDrawSurface(long timeStampNs) {
        // The timestamp is stored before rendering, so the detection callback made during render
        // sees this frame.
        mRenderingTimestamp = timeStampNs;
        LogDebug.i(TAG, "onDrawSurface enter");

        // mGdxRender is set whenever the manager is, because both are created in the same
        // successful path. Returns 0 after rendering and 2 when resources are missing or loading
        // is unfinished.
        if (mGdxRenderManager != null && mGdxRender.isRenderReady()) {
            mGdxRenderManager.render(true, null);
            LogDebug.i(TAG, "onDrawSurface leave");
            return 0;
        }

        return 2;
    }

    @Override
    public int setSurfaceSize(int width, int height) {
        int ret = super.setSurfaceSize(width, height);
        // Rebuilds only when the size was accepted (0) and an EGL context exists. Releasing first
        // is required, because initGLResource returns early while a manager is still set.
        if (ret == 0 && EglCoreProxy.haveEGLContext()) {
            releaseGLResource();
            initGLResource();
        }

        return ret;
    }

    @Override
    public void release() {
        // A call from any other thread is logged and ignored, so GL objects are freed only on the
        // work thread.
        if (this.getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        releaseGLResource();

        // References are cleared only after the GL objects that use them have been released.
        mWeakContext = null;
        mConfig = null;
        mFaceUInterface = null;

        super.release();
    }

    /**
     * Callbacks the surface needs: the EGL context handed to the renderer manager, per-timestamp
     * detection data, requests to start detection, and load errors.
     */
    public interface FaceU3DBaseSurfaceInterface {
        Object getEGLContext();

        byte[] getFaceInfo(long timeStampNs);

        void openFaceDetection();

        byte[] getExpressionInfo(long timeStampNs);

        void openExpressionDetection();

        void onError(int option, String description);
    }
}
