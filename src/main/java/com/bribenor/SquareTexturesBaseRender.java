/*
 * Renders the first source surface's texture onto the target surface as a square, optionally
 * running it first through a chain of pre-filters that draw into offscreen framebuffers.
 * Configuration sizes and allocates up to two pre-framebuffers and makes sure a main filter
 * exists. GL init then initializes the filter group, gives pre-filters identity matrices and
 * caches the main filter's matrix uniform locations. Each frame, preDrawTargetSurface runs the
 * pre-filters, alternating framebuffers so each pass reads the previous pass's texture, and
 * onDrawTargetSurface builds the vertex and texture matrices and draws that texture with the main
 * filter. Placement follows display mode, angle and mirroring, or an explicit pixel size, rotation
 * and anchor once a nonzero size is set.
 */
package com.bribenor;

import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;
import com.bribenor.BaseFilter.BaseFilterGroup;
import com.bribenor.BaseFilter.MutilInputBaseFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SquareTexturesBaseRender extends BaseRender implements BaseFilter.BaseFilterListener {
    private final static String TAG = "BaseRender.SquareTexturesBaseRender";

    /**
     * Never null after construction, because the constructor substitutes an empty group when given
     * null.
     */
    protected BaseFilterGroup mBaseFilterGroup = null;
    /**
     * BLEND_SRC_ONE for opaque rendering, otherwise taken from the first source surface during
     * init.
     */
    protected BaseGLUtils.BlendSrcType mBlendSrcType;

    /** 正方形顶点坐标[1,-1,-1,-1,1,1,-1,1] */
    protected FloatBuffer mPosition = null;
    /** 正方形纹理坐标[1,0,0,0,1,1,0,1] */
    protected FloatBuffer mTextureCoordinate = null;

    /**
     * Caps how many framebuffers are allocated; with more pre-filters the passes reuse them modulo
     * this size, e.g. three passes use framebuffers 0, 1, 0, so each pass still reads a different
     * framebuffer than it writes.
     */
    protected final static int MAX_PRE_FRAMEBUFFERS_SIZE = 2;     //最多两个前置的framebuffer
    /**
     * Divides the source size with integer division and is clamped to at least 1 in the
     * constructor, e.g. scale 2 turns a 1280x720 source into 640x360 pre-framebuffers.
     */
    protected int mPreFramebufferScale = 1;                //预处理帧缓冲的缩放大小
    protected int mPreFramebufferWidth;                     //预处理帧缓冲的宽
    protected int mPreFramebufferHeight;                    //预处理帧缓冲的高
    protected FramebufferCore[] mPreFramebuffers = null;            //预处理帧缓冲集合
    /**
     * Starts each frame as the source texture and becomes each pre-framebuffer's texture after its
     * pass, so the main filter draws the last pass's output.
     */
    protected int mCurrentTextureId;                        //当前用于处理的纹理ID

    protected float[] mIdentityMatrix = new float[16];
    protected float[] mVertexMatrix = new float[16];
    protected float[] mTextureMatrix = new float[16];
    /**
     * A value of -1 means the main filter lacks that uniform and the matching matrix upload is
     * skipped.
     */
    protected int mVertexMatrixLocation;
    protected int mTextureMatrixLocation;

    /**
     * Only when both this and mHeight are nonzero does onDrawTargetSurface use size, rotation and
     * anchor placement.
     */
    private int mWidth = 0;         //图像的目标宽(只在图像注册到目标的情况下生效,与mHeight一起生效)
    private int mHeight = 0;        //图像的目标高(只在图像注册到目标的情况下生效，与mWidth一起生效)
    private float mRotate = 0.0f;      //旋转角度(只在图像注册到目标的情况下生效)
    private int mAnchorX = 0;       //offset锚点X轴(只在图像注册到目标的情况下生效)
    private int mAnchorY = 0;       //offset锚点Y轴(只在图像注册到目标的情况下生效)

    /**
     * Two 4x4 slots: slot 0 holds the new transform and slot 16 a copy of the current matrix,
     * because Matrix.multiplyMM must not write into one of its inputs.
     */
    private final float[] mTempMatrix = new float[16 * 2];

    /**
     * Empty filter group and pre-framebuffer scale 1.
     */
    public SquareTexturesBaseRender() {
        this(null, 1);
    }

    public SquareTexturesBaseRender(BaseFilter baseFilter) {
        this();
        // Adds the filter to the empty group made by the delegated constructor, so it becomes the
        // group's only filter.
        mBaseFilterGroup.addBaseFilter(baseFilter);
    }

    public SquareTexturesBaseRender(BaseFilterGroup baseFilterGroup) {
        this(baseFilterGroup, 1);
    }

    public SquareTexturesBaseRender(BaseFilterGroup baseFilterGroup, int preFramebufferScale) {
        // 4 vertices x 2 floats x 4 bytes; a direct native-order buffer is what GL vertex pointers
        // can read.
        mPosition = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPosition.put(new float[]{
                1, -1,
                -1, -1,
                1, 1,
                -1, 1
        });
        // Rewinds after put so GL reads from the first vertex.
        mPosition.position(0);

        mTextureCoordinate = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureCoordinate.put(new float[]{
                1, 0,
                0, 0,
                1, 1,
                0, 1
        });
        mTextureCoordinate.position(0);

        if (baseFilterGroup != null) {
            mBaseFilterGroup = baseFilterGroup;
        } else {
            mBaseFilterGroup = new BaseFilterGroup();
        }
        // Values below 1 become 1, which keeps the later division by this scale from failing.
        mPreFramebufferScale = Math.max(preFramebufferScale, 1);
        Matrix.setIdentityM(mIdentityMatrix, 0);
    }

    //region override BaseRender

    @Override
    public int init(BaseModel[] baseModels, SourceBaseSurface[] sourceBaseSurfaces, BaseSurface targetBaseSurface, boolean transparent) {
        int ret = super.init(baseModels, sourceBaseSurfaces, targetBaseSurface, transparent);
        // Any failure from the base init is reported as -1 and leaves the blend type unset.
        if (ret < 0) {
            return -1;
        }

        if (transparent == false) {
            mBlendSrcType = BaseGLUtils.BlendSrcType.BLEND_SRC_ONE;
        } else {
            mBlendSrcType = mSourceBaseSurfaces[0].getBlendSrcType();
        }
        // Assumes the group already has a main filter; a group built with no filters gets one only
        // later in onConfigGLResource.
        mBaseFilterGroup.getMainBaseFilter().setTransparent(mTransparent, mBlendSrcType);
        return 0;
    }

    @Override
    protected boolean isGLResourceInited() {
        return mBaseFilterGroup.isInitialized();
    }



    private void onOutputSizeChanged() {
        mBaseFilterGroup.onOutputSizeChanged(mSourceBaseSurfaces[0].getSurfaceWidth(), mSourceBaseSurfaces[0].getSurfaceHeight());
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sourceBaseSurfaces) {
        if (sourceBaseSurfaces == null || sourceBaseSurfaces.length < 1 || sourceBaseSurfaces[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length < 1 || sources[0] == null)");
            return -1;
        }
        // Extra pre-filters beyond the cap share framebuffers instead of allocating more.
        int preSources = Math.min(mBaseFilterGroup.getPreBaseFiltersSize(), MAX_PRE_FRAMEBUFFERS_SIZE);
        if (preSources > 0) {
            mPreFramebuffers = new FramebufferCore[preSources];
            for (int i = 0; i < preSources; ++i) {
                mPreFramebuffers[i] = new FramebufferCore();
            }
            mPreFramebufferWidth = sourceBaseSurfaces[0].getSurfaceWidth() / mPreFramebufferScale;
            mPreFramebufferHeight = sourceBaseSurfaces[0].getSurfaceHeight() / mPreFramebufferScale;
        }

        // A default pass-through filter is made only for a single source; with several sources the
        // caller must supply a main filter or configuration fails below.
        if (mBaseFilterGroup.getMainBaseFilter() == null && sourceBaseSurfaces.length == 1) {
            mBaseFilterGroup.addBaseFilter(new BaseFilter(sourceBaseSurfaces[0].getTextureType()));
        }
        if (mBaseFilterGroup.getMainBaseFilter() == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (mBaseFilterGroup.getMainBaseFilter() == null)");
            return -1;
        }
        return 0;
    }

    @Override
    protected void onInitGLResource() {
        if (mBaseFilterGroup.isInitialized()) {
            return;
        }

        // Passes this renderer as the filter listener, so filters query source sizes and textures
        // through the callbacks at the end of this class.
        int ret = mBaseFilterGroup.init(this);
        if (ret < 0) {
            return;
        }
        BaseFilter baseFilter = null;
        for (int i = 0; i < mBaseFilterGroup.getPreBaseFiltersSize(); ++i) {
            baseFilter = mBaseFilterGroup.getPreBaseFilter(i);
            // Pre-filters get identity matrices so each pass covers its whole framebuffer without
            // rotation or scaling.
            baseFilter.setUniformMatrix4f(baseFilter.getVertexMatrixLocation(), mIdentityMatrix);
            baseFilter.setUniformMatrix4f(baseFilter.getTextureMatrixLocation(), mIdentityMatrix);
        }
        onOutputSizeChanged();

        //初始化预处理
        FramebufferCore[] framebuffers = mPreFramebuffers;
        if (framebuffers != null) {
            for (FramebufferCore framebuffer : framebuffers) {
                if (framebuffer != null) {
                    // A framebuffer whose init fails is left without GL resources.
                    if (framebuffer.init(mPreFramebufferWidth, mPreFramebufferHeight) == 0) {
                        framebuffer.initGLResource();
                    }
                }
            }
        }

        // Cached once here so each frame can test for -1 without asking the filter again.
        mVertexMatrixLocation = mBaseFilterGroup.getMainBaseFilter().getVertexMatrixLocation();
        mTextureMatrixLocation = mBaseFilterGroup.getMainBaseFilter().getTextureMatrixLocation();
    }

    protected void getTextureMatrix() {
        // A negative return from the source falls back to identity, leaving texture coordinates
        // unchanged.
        if (mSourceBaseSurfaces[0].getTextureMatrix(mTextureMatrix) < 0) {
            Matrix.setIdentityM(mTextureMatrix, 0);
        }
    }

    @Override
    protected void preDrawTargetSurface(long timeStamp) {
        //预处理帧缓冲
        mCurrentTextureId = mSourceBaseSurfaces[0].getTextureID();
        // Queued filter work runs before drawing, on the thread that draws.
        mBaseFilterGroup.runPendingOnDrawTasks();

        int preSourcesSize = mBaseFilterGroup.getPreBaseFiltersSize();
        if (preSourcesSize > 0) {
            BaseFilter baseFilter = null;
            // Saves the bound framebuffer so the main draw after the passes goes back to the
            // original target.
            int preFramebufferId = BaseGLUtils.getBindingFramebuffer();
            //设置视窗大小保持和预处理帧缓冲的大小一致
            BaseGLUtils.viewport(0, 0, mPreFramebufferWidth, mPreFramebufferHeight);
            for (int i = 0; i < preSourcesSize; ++i) {
                baseFilter = mBaseFilterGroup.getPreBaseFilter(i);

                // Index wraps with the cap, matching the framebuffers allocated in
                // onConfigGLResource.
                FramebufferCore framebuffer = mPreFramebuffers[i % MAX_PRE_FRAMEBUFFERS_SIZE];
                BaseGLUtils.bindFramebuffer(framebuffer.getFramebufferID());
                baseFilter.onDraw(mCurrentTextureId, mPosition, mTextureCoordinate);
                // The texture just rendered becomes the input of the next pass or of the main
                // draw.
                mCurrentTextureId = framebuffer.getTextureID();
            }
            BaseGLUtils.bindFramebuffer(preFramebufferId);
        }
    }

    /**
     * The vertex matrix maps the unit square [-1,1] to clip space; the texture matrix comes from
     * the source surface.
     */
    @Override
    protected void onDrawTargetSurface(long timeStamp) {
        //设置通用变换矩阵
        if (mVertexMatrixLocation != -1) {
            //按目标上的大小、旋转和锚点绘制
            if (mWidth != 0 && mHeight != 0) {
                //offset和旋转动画调整时, 无视mDisplayMode
                int targetWidth = mTargetBaseSurface.getSurfaceWidth();
                int targetHeight = mTargetBaseSurface.getSurfaceHeight();

                // Covers the whole target, so placement is in target pixels rather than the
                // configured viewport.
                BaseGLUtils.viewport(0, 0, targetWidth, targetHeight);
                // 缩放到目标像素大小, 旋转, 平移到锚点, 再归一化到目标宽高
                Matrix.setIdentityM(mVertexMatrix, 0);
                // Corners at plus or minus 1 become plus or minus half the size, so the square
                // spans mWidth by mHeight pixels around the origin.
                Matrix.scaleM(mVertexMatrix, 0, mWidth / 2.0f, mHeight / 2.0f, 1.0f);
                if (mRotate != 0) {//旋转使用角度值
                    System.arraycopy(mVertexMatrix, 0, mTempMatrix, 16, 16);
                    Matrix.setRotateM(mTempMatrix, 0, mRotate, 0.0f, 0.0f, 1.0f);
                    // Rotation in degrees about z is applied after the scale, i.e. result = R * S.
                    Matrix.multiplyMM(mVertexMatrix, 0, mTempMatrix, 0, mTempMatrix, 16);
                }
                // Shifts by half the target so anchor pixels are measured from a corner, e.g. on a
                // 1280x720 target anchor (640, 360) gives offset 0 and the translation is skipped,
                // leaving the square centered.
                float anchorX = mAnchorX - targetWidth / 2.0f;
                float anchorY = mAnchorY - targetHeight / 2.0f;
                if (anchorX != 0.0f || anchorY != 0.0f) {
                    System.arraycopy(mVertexMatrix, 0, mTempMatrix, 16, 16);
                    Matrix.setIdentityM(mTempMatrix, 0);
                    Matrix.translateM(mTempMatrix, 0, anchorX, anchorY, 0.0f);
                    Matrix.multiplyMM(mVertexMatrix, 0, mTempMatrix, 0, mTempMatrix, 16);
                }
                System.arraycopy(mVertexMatrix, 0, mTempMatrix, 16, 16);
                Matrix.setIdentityM(mTempMatrix, 0);
                // Converts pixels to clip space, e.g. x = 640 on a 1280-wide target becomes 640 *
                // 2 / 1280 = 1, the right edge.
                Matrix.scaleM(mTempMatrix, 0, 2.0f / targetWidth, 2.0f / targetHeight, 1.0f);
                Matrix.multiplyMM(mVertexMatrix, 0, mTempMatrix, 0, mTempMatrix, 16);
            } else {
                Matrix.setIdentityM(mVertexMatrix, 0);
                if (getMirrored()) {
                    // Negating the x scale mirrors horizontally before any rotation.
                    mVertexMatrix[0] = -1.0f;
                }
                if (mAngle != 0) {
                    //目标位置 = 旋转矩阵 * 原始位置
                    float[] transformMatrix = new float[16];
                    Matrix.setRotateM(transformMatrix, 0, mAngle, 0.0f, 0.0f, 1.0f);
                    System.arraycopy(mVertexMatrix, 0, mTempMatrix, 16, 16);
                    // Rotation by mAngle is applied after mirroring.
                    Matrix.multiplyMM(mVertexMatrix, 0, transformMatrix, 0, mTempMatrix, 16);
                }

                int sourceBaseSurfaceWidth = 0;
                int sourceBaseSurfaceHeight = 0;
                // For 90 or 270 the source width and height swap so the fit uses the rotated
                // shape, e.g. 1920x1080 rotated 90 is fitted as 1080x1920.
                if (mAngle == 0 || mAngle == 180) {
                    sourceBaseSurfaceWidth = mSourceBaseSurfaces[0].getSurfaceWidth();
                    sourceBaseSurfaceHeight = mSourceBaseSurfaces[0].getSurfaceHeight();
                } else {
                    sourceBaseSurfaceWidth = mSourceBaseSurfaces[0].getSurfaceHeight();
                    sourceBaseSurfaceHeight = mSourceBaseSurfaces[0].getSurfaceWidth();
                }

                // Display-mode scaling uses the viewport size and the oriented source size.
                multiply2DScaleMatrix(mDisplayMode, mViewportWidth, mViewportHeight, sourceBaseSurfaceWidth, sourceBaseSurfaceHeight, mVertexMatrix);
            }

            // Elements 1, 5, 9 and 13 form the y output row of the column-major matrix, so
            // negating them flips the final result vertically after every other transform in
            // either branch.
            if (isVerticalFlip()) {
                mVertexMatrix[1] = -mVertexMatrix[1];
                mVertexMatrix[5] = -mVertexMatrix[5];
                mVertexMatrix[9] = -mVertexMatrix[9];
                mVertexMatrix[13] = -mVertexMatrix[13];
            }

            mBaseFilterGroup.getMainBaseFilter().setUniformMatrix4f(mVertexMatrixLocation, mVertexMatrix);
        }
        if (mTextureMatrixLocation != -1) {
            // Refreshed every frame because the source surface can change its matrix between
            // frames.
            getTextureMatrix();
            mBaseFilterGroup.getMainBaseFilter().setUniformMatrix4f(mTextureMatrixLocation, mTextureMatrix);
        }
        //最终绘图
        mBaseFilterGroup.getMainBaseFilter().onDraw(mCurrentTextureId, mPosition, mTextureCoordinate);
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface changedBaseSurface) {
        // Only a size change of source 0 matters, since pre-framebuffer sizes derive from it.
        if (mPreFramebuffers != null && changedBaseSurface == mSourceBaseSurfaces[0]) {
            mPreFramebufferWidth = mSourceBaseSurfaces[0].getSurfaceWidth() / mPreFramebufferScale;
            mPreFramebufferHeight = mSourceBaseSurfaces[0].getSurfaceHeight() / mPreFramebufferScale;
            for (FramebufferCore framebuffer : mPreFramebuffers) {
                if (framebuffer != null) {
                    framebuffer.setFramebufferSize(mPreFramebufferWidth, mPreFramebufferHeight);
                }
            }
        }
    }

    @Override
    protected void onReleaseGLResource() {
        FramebufferCore[] framebuffers = mPreFramebuffers;
        if (framebuffers != null) {
            for (FramebufferCore framebuffer : framebuffers) {
                if (framebuffer != null) {
                    // Framebuffers are released before the filter group.
                    framebuffer.release();
                }
            }
        }
        if (mBaseFilterGroup.isInitialized()) {
            mBaseFilterGroup.release();
        }
    }

    @Override
    public int setViewport(DisplayMode displayMode, int x, int y, int width, int height) {
        int ret = super.setViewport(displayMode, x, y, width, height);
        if (ret == 0) {
            // Filters hear of the new output size only when the base class accepted the viewport.
            onOutputSizeChanged();
        }
        return ret;
    }

    @Override
    public int setAngle(int angle) {
        int ret = super.setAngle(angle);
        if (ret == 0) {
            // Filters are notified only when the base class accepted the angle.
            onOutputSizeChanged();
        }
        return ret;
    }

    public int setSizeOnTarget(int width, int height) {
        // Calls from other threads are rejected with -1 and leave the placement unchanged.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setSizeOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        mWidth = width;
        // Setting either value to 0 returns drawing to display-mode placement.
        mHeight = height;
        return 0;
    }

    public int setRotateOnTarget(float rotate) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setRotateOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        // Degrees, counterclockwise about the z axis as passed to Matrix.setRotateM.
        mRotate = rotate;
        return 0;
    }

    public int setAnchorOnTarget(int x, int y) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setAnchorOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        mAnchorX = x;
        mAnchorY = y;
        return 0;
    }

    /**
     * Unlike the overload above, this one keeps the display mode and does not notify filters of an
     * output size change.
     */
    public int setViewport(int x, int y, int width, int height) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setRotateOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        // Negative sizes are clamped to 0.
        width = Math.max(0, width);
        height = Math.max(0, height);
        mViewportX = x;
        mViewportY = y;
        mViewportWidth = width;
        mViewportHeight = height;
        return 0;
    }

    //endregion

    //region implement BaseFilterListener

    @Override
    public int onGetSourceWidth(int sourceIndex) {
        // sourceIndex indexes mSourceBaseSurfaces directly, so it must be within the sources given
        // to init.
        return mSourceBaseSurfaces[sourceIndex].getSurfaceWidth();
    }

    @Override
    public int onGetSourceHeight(int sourceIndex) {
        return mSourceBaseSurfaces[sourceIndex].getSurfaceHeight();
    }

    @Override
    public void onSetUniformTexture(MutilInputBaseFilter mutilInputBaseFilter, int index) {
        // Texture inputs are one-based against the sources: index 1 takes source 0's texture,
        // index 2 source 1's.
        mutilInputBaseFilter.setUniformTexture(index, mSourceBaseSurfaces[index-1].getTextureID());
    }

    @Override
    public void onSetAttribTextureCoordinate(MutilInputBaseFilter mutilInputBaseFilter, int index) {
        // Every extra input shares the same square texture coordinates as the main draw.
        mutilInputBaseFilter.setAttribTextureCoordinate(index, mTextureCoordinate);
    }

    //endregion
}
