// Stand-in for the beauty renderer (com.rendering: GPU beauty, makeup, filters, fill light and
// body segmentation over the camera texture; GPU and native models, not in this build): it keeps
// what it is set to, takes frames and draws nothing; it segments nothing and never blurs.
package com.rendering.base;

import android.content.Context;

import com.rendering.derive.SurfaceTextureRender;
import com.rendering.utils.EffectParams;
import com.rendering.utils.FaceDetectCb;
import com.rendering.utils.PelnotecDetectCb;
import com.rendering.utils.RenderErrCb;

import java.nio.IntBuffer;

public class RenderManager {

    /** Hears when the beauty protection's blur starts and stops. */
    public interface GaussianBlurCallback {
        void onBlurStarted();

        void onBlurStoped();
    }

    /** The segmentation mask is found at the frame's own size. */
    private static final int PELNOTEC_SCALE = 1;

    private final RenderErrCb mErrCb;
    private int mBeautyFlags;
    private Context mContext;
    private SurfaceTextureRender.TextureInterface mTextureInterface;
    private boolean mInited;
    private int mOpenCmd;
    private String mOpenPath;
    private String mBeautyModelPath;
    private String mBytedLicensePath;
    private String mBytedComposerPath;
    private String mLiquifyShaderPath;
    private String mFilterResourcePath;
    private EffectParams mEffectParams;
    private boolean mFillLight;
    private float mFillLightLevel;
    private boolean mUseGaussianBlur;
    private GaussianBlurCallback mGaussianBlurCallback;

    public RenderManager(RenderErrCb errCb, boolean unused, int unusedFlags) {
        mErrCb = errCb;
    }

    public void setBeautyFlags(int beautyFlags) {
        mBeautyFlags = beautyFlags;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** Takes the picture size, face and segmentation callbacks and the texture source; 0, or -1 without a texture source. */
    public int init(Object sharedContext, int width, int height, int rotate, FaceDetectCb faceDetectCb, int faceScale,
                    String pelnotecModelPath, PelnotecDetectCb pelnotecDetectCb,
                    SurfaceTextureRender.TextureInterface textureInterface) {
        if (textureInterface == null) {
            return -1;
        }
        mTextureInterface = textureInterface;
        mInited = true;
        return 0;
    }

    public int getPelnotecScale() {
        return PELNOTEC_SCALE;
    }

    /** Takes a camera frame for segmentation; 0 when taken. */
    public int push_yuv(byte[] data, int width, int height, int stride, int rotation, float[] matrix) {
        return mInited && data != null ? 0 : -1;
    }

    /** Segments the frame last pushed into the mask; -1: nothing is segmented here. */
    public int detectPelnotec(IntBuffer mask, int width, int height) {
        return -1;
    }

    public int change_param(int cmd, int param, int arg1) {
        return mInited ? 0 : -1;
    }

    public void render_frame() {
    }

    public void open(int cmd, String path) {
        mOpenCmd = cmd;
        mOpenPath = path;
    }

    public void stop() {
        mInited = false;
    }

    public void release() {
        mInited = false;
        mTextureInterface = null;
        mGaussianBlurCallback = null;
    }

    public void setBeautyModelPath(String path) {
        mBeautyModelPath = path;
    }

    public void setBytedLicensePath(String path) {
        mBytedLicensePath = path;
    }

    public void setBytedComposerPath(String path) {
        mBytedComposerPath = path;
    }

    public void reloadLiquifyShader(String shaderPath) {
        mLiquifyShaderPath = shaderPath;
    }

    public void setComposerNodes(String[] nodePaths) {
    }

    public void setInitComposerNodes(String[] nodePaths) {
    }

    public void updateComposerNodes(String node, String key, float value) {
    }

    public void updateInitComposerNodes(String node, String key, float value) {
    }

    public void setEffectParams(EffectParams params) {
        mEffectParams = params;
    }

    public void setFillLight(boolean fillLight) {
        mFillLight = fillLight;
    }

    public void setFillLightLevel(float level) {
        mFillLightLevel = level;
    }

    public void setFilterResourcePath(String resDir) {
        mFilterResourcePath = resDir;
    }

    public void updateFilterIntensity(int index, float intensity) {
    }

    public void setUseGaussianBlur(boolean useGaussianBlur, GaussianBlurCallback callback) {
        mUseGaussianBlur = useGaussianBlur;
        mGaussianBlurCallback = callback;
    }
}
