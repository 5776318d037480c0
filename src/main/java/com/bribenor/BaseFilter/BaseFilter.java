/*
 * Wraps one GL program and draws a four-vertex triangle strip with it. init() on the GL thread
 * calls onInit(), which compiles the held shader strings and looks up the attribute and uniform
 * locations; subclasses override onInit to fetch extra locations after calling super. Uniform
 * setters may be called from any thread: they queue closures under the lock of mRunOnDraw, and
 * onDraw drains that queue right after glUseProgram, since glUniform writes go to the program in
 * use. release() deletes the program and drops queued tasks, so a later init builds everything
 * again.
 */
package com.bribenor.BaseFilter;

import android.opengl.GLES20;

import com.bribenor.BaseGLUtils;
import com.nativecore.utils.LogDebug;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One shader pass: draws a source texture through a program onto the bound framebuffer. Uniform
 * setters are queued and applied at the next draw, when the program is in use.
 */
public class BaseFilter {
    private static final String TAG = "BaseFilter.BaseFilter";

    /** What a filter asks of the render that draws it. */
    public interface BaseFilterListener {
        /**
         * BaseFilter only stores the listener in init(); none of its own methods call it.
         */
        int onGetSourceWidth(int sourceIndex);

        int onGetSourceHeight(int sourceIndex);

        void onSetUniformTexture(MutilInputBaseFilter mutilInputBaseFilter, int index);

        void onSetAttribTextureCoordinate(MutilInputBaseFilter mutilInputBaseFilter, int index);
    }

    /**
     * Positions and texture coordinates each pass through a 4x4 matrix uniform, so geometry can be
     * flipped or cropped without new buffers; both matrices must be set, since GL starts every
     * uniform at zero.
     */
    public static final String MATRIX_VERTEX_SHADER =
            "uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "}";

    public static final String FRAGMENT_SHADER_2D =
            "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";

    /**
     * The extension directive must come first, and the sampler must be samplerExternalOES for
     * external EGL images, which a sampler2D cannot read.
     */
    public static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";

    /**
     * Uniform writes waiting for the next draw; the list is also its own lock, shared by caller
     * threads and the GL thread.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();
    private String mVertexShader = MATRIX_VERTEX_SHADER;
    private String mFragmentShader = FRAGMENT_SHADER_2D;

    protected BaseFilterListener mListener;
    /**
     * 0 until onInit builds a program and again after release; the location getters return -1
     * while it is 0.
     */
    protected int mProgram;
    /**
     * -1 means the program has no such name; the setters, attribute binding and draw all skip -1.
     */
    protected int mPositionLocation = -1;
    protected int mTextureCoordinateLocation = -1;
    protected int mImageTextureLocation = -1;
    protected int mVertexMatrixLocation = -1;
    protected int mTextureMatrixLocation = -1;
    /**
     * Derived from the fragment source in setShaderString, never set directly.
     */
    private BaseGLUtils.TextureType mImageTextureType = BaseGLUtils.TextureType.TEXTURE_2D;
    /**
     * Gates onDraw and makes a repeated init a no-op.
     */
    private boolean mIsInitialized;
    private boolean mTransparent;
    private BaseGLUtils.BlendSrcType mBlendSrcType = BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA;
    private int mOutputWidth;
    private int mOutputHeight;

    public BaseFilter() {
    }

    /** Plain copy of a texture of the given type. */
    public BaseFilter(BaseGLUtils.TextureType textureType) {
        setShaderString(textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
    }

    public BaseFilter(String vertexShaderCode, String fragmentShaderCode) {
        setShaderString(vertexShaderCode, fragmentShaderCode);
    }

    /** Keeps the matrix vertex shader and replaces the fragment shader. */
    protected void setShaderString(String fragmentShaderCode) {
        setShaderString(MATRIX_VERTEX_SHADER, fragmentShaderCode);
    }

    protected void setShaderString(String vertexShaderCode, String fragmentShaderCode) {
        mVertexShader = vertexShaderCode;
        mFragmentShader = fragmentShaderCode;
        // Any fragment source containing samplerExternalOES binds with the external target; any
        // other source, null included, binds as 2D. Call before init, because onInit compiles
        // whatever strings are held at that moment.
        mImageTextureType = fragmentShaderCode != null && fragmentShaderCode.contains("samplerExternalOES")
                ? BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES : BaseGLUtils.TextureType.TEXTURE_2D;
    }

    /** Builds the program on the current GL thread; 0 on success, -1 when it cannot be built. */
    public int init(BaseFilterListener listener) {
        // A repeated init reports success without rebuilding and keeps the first listener.
        if (mIsInitialized) {
            return 0;
        }
        mListener = listener;
        onInit();
        // createProgram returns 0 when compile or link fails; the filter then stays uninitialised
        // and onDraw silently draws nothing.
        if (mProgram == 0) {
            LogDebug.e(TAG, "init() error! (program == 0)");
            return -1;
        }
        mIsInitialized = true;
        return 0;
    }

    /**
     * Overrides must call this first, since every lookup needs mProgram.
     */
    public void onInit() {
        mProgram = BaseGLUtils.createProgram(mVertexShader, mFragmentShader);
        mPositionLocation = getLocationOfAttrib("position");
        mTextureCoordinateLocation = getLocationOfAttrib("inputTextureCoordinate");
        mImageTextureLocation = getLocationOfUniform("inputImageTexture");
        mVertexMatrixLocation = getLocationOfUniform("vertexMatrix");
        mTextureMatrixLocation = getLocationOfUniform("textureMatrix");
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public void release() {
        mIsInitialized = false;
        BaseGLUtils.deleteProgram(mProgram);
        mProgram = 0;
        // Queued tasks hold locations of the deleted program, so they are dropped rather than run
        // against a later one.
        synchronized (mRunOnDraw) {
            mRunOnDraw.clear();
        }
    }

    public int getLocationOfUniform(String name) {
        return mProgram == 0 ? -1 : BaseGLUtils.getUniformLocation(mProgram, name);
    }

    public int getLocationOfAttrib(String name) {
        return mProgram == 0 ? -1 : BaseGLUtils.getAttribLocation(mProgram, name);
    }

    /** Sampler type of this filter's fragment shader, used for every sampler uniform it declares. */
    protected BaseGLUtils.TextureType getImageTextureType(int location) {
        return mImageTextureType;
    }

    public int getVertexMatrixLocation() {
        return mVertexMatrixLocation;
    }

    public int getTextureMatrixLocation() {
        return mTextureMatrixLocation;
    }

    public void setTransparent(boolean transparent, BaseGLUtils.BlendSrcType blendSrcType) {
        mTransparent = transparent;
        // A null blend type keeps the previous one; only the flag changes.
        if (blendSrcType != null) {
            mBlendSrcType = blendSrcType;
        }
    }

    /**
     * Only stores the size; nothing in this class reads it while drawing.
     */
    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    public void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            // Each task is taken under the lock but run outside it, so other threads can enqueue
            // without waiting on GL, and a task that queues another has it run in this same drain.
            synchronized (mRunOnDraw) {
                if (mRunOnDraw.isEmpty()) {
                    return;
                }
                task = mRunOnDraw.removeFirst();
            }
            task.run();
        }
    }

    public void setFloat(final int location, final float value) {
        if (location == -1) return;
        // The value is captured now and written on the GL thread at the next draw; calls made
        // before init are dropped, because every location is still -1.
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    public void setFloatVec2(final int location, final float[] value) {
        if (location == -1) return;
        // The array is captured by reference, so its contents at draw time are what GL receives.
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, value, 0));
    }

    public void setFloatVec4(final int location, final float[] value) {
        if (location == -1) return;
        runOnDraw(() -> GLES20.glUniform4fv(location, 1, value, 0));
    }

    public void setUniformMatrix4f(final int location, final float[] matrix) {
        if (location == -1) return;
        // The matrix is cloned, so the caller may reuse its array before the draw.
        final float[] copy = matrix.clone();
        runOnDraw(() -> BaseGLUtils.uniformMatrix4fv(location, copy));
    }

    /** Hook for filters with more inputs, called after the first input is bound. */
    protected void onDrawArraysPre() {
    }

    /** Draws the texture as a quad of four vertices with the given coordinates. */
    public void onDraw(int textureId, FloatBuffer position, FloatBuffer textureCoordinate) {
        if (!mIsInitialized) {
            return;
        }
        // The program must be in use before the queued uniform writes run.
        BaseGLUtils.useProgram(mProgram);
        runPendingOnDrawTasks();
        // Both buffers are rewound because glVertexAttribPointer reads from the current position,
        // two floats per vertex.
        position.position(0);
        BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, position);
        textureCoordinate.position(0);
        BaseGLUtils.vertexAttribPointer(mTextureCoordinateLocation, 2, textureCoordinate);
        // With texture id 0 nothing is bound, so unit 0 samples whatever it already holds.
        if (mImageTextureLocation != -1 && textureId != 0) {
            BaseGLUtils.uniformTexture(mImageTextureLocation, 0, mImageTextureType, textureId);
        }
        onDrawArraysPre();
        // The four vertices form two triangles in strip order, so both buffers must list the
        // quad's corners in that order.
        BaseGLUtils.drawArrays(mTransparent, mBlendSrcType, 4);
        // Disabling the arrays keeps a later draw by another program from reading these client
        // buffers.
        if (mPositionLocation >= 0) GLES20.glDisableVertexAttribArray(mPositionLocation);
        if (mTextureCoordinateLocation >= 0) GLES20.glDisableVertexAttribArray(mTextureCoordinateLocation);
        GLES20.glBindTexture(mImageTextureType.getTarget(), 0);
    }
}
