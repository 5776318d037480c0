/*
 * Runs a dedicated GL render thread that copies frames from a SurfaceTexture it creates itself
 * (the read texture) onto a window surface built from a caller-supplied SurfaceTexture, and
 * optionally onto a second record surface. The read texture is created on the render thread once a
 * write surface exists and is handed out through onSurfaceTextureCreated; producers draw into it,
 * its frame-available callback calls requestRender, and the loop wakes to latch, draw and swap.
 * All state shared between caller threads and the render thread is guarded by the single
 * mGLThreadManager monitor, which also carries every wait and notify. The intended order is init
 * first, then setSurface; setRecordSurface is optional, and release blocks until the thread has
 * torn down its GL objects.
 */
package com.qihoo.livecloud.hostin.sdk.agora.elgcore;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.qihoo.livecloud.hostin.utils.HostinLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SurfaceTextureEGLSurface implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "SurfaceSwap";
    /**
     * The one lock and condition object for the render loop, the setters, requestRender and
     * shutdown; it is never reassigned, so every synchronized block sees the same monitor.
     */
    private final GLThreadManager mGLThreadManager = new GLThreadManager();
    private SurfaceTextureListener mListener;
    /**
     * Null before init and after release; every public forwarder checks it and quietly does
     * nothing, or returns -1, while it is null.
     */
    private GLThread mGLThread;

    /**
    * 初始化，设置渲染监听，surface 渲染结果通过SurfaceTextureListener 回调
    */
    public int init(SurfaceTextureListener listener,SurfaceTextureRenderListener renderListener) {
        // Returns 0 and starts the render thread only when no thread exists yet and listener is
        // non-null; otherwise returns -1. After release has cleared mGLThread, init may be called
        // again. renderListener may be null, which keeps both default shaders.
        HostinLogger.d(TAG, "SurfaceTextureEGLSurface init");
        if (mGLThread == null && listener != null) {
            mListener = listener;
            mGLThread = new GLThread();
            mGLThread.setRenderListener(renderListener);
            mGLThread.start();
            return 0;
        }
        return -1;
    }

    /**
     * Becomes true only after the render loop has drawn several frames to the window surface; see
     * drawEglSurface.
     */
    public boolean isFirstFrameAvailable() {
        if (mGLThread != null) {
            return mGLThread.isFirstFrameAvailable();
        }
        return false;
    }

    /**
     * Registered on mReadSurfaceTexture in initGLResource, so it fires for each frame a producer
     * queues into the read texture; it only wakes the loop, and the frame is latched later on the
     * GL thread.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mGLThread != null) {
            mGLThread.requestRender();
        }
    }

    /**
     * Waits for the render thread to exit before clearing mListener, so the thread's final
     * onSurfaceTextureDestroyed callback still reaches the listener.
     */
    public void release() {
        if (this.mGLThread != null) {
            this.mGLThread.release();
            this.mGLThread = null;
        }
        this.mListener = null;
    }

    /**
     * Stored without locking; the new values take effect on the next draw that uses the default
     * fragment shader.
     */
    public void setFilterValues(float brightness,float contrast,float saturation) {
        if (mGLThread != null) {
            mGLThread.setFilterValues(brightness, contrast, saturation);
        }
    }

    /**
     * The record target is an untyped object passed straight to createWindowSurface on the render
     * thread; null removes the current record surface. Returns -1 when init has not run.
     */
    public int setRecordSurface(Object stObj) {
        if (mGLThread != null) {
            return mGLThread.setRecordSurface(stObj);
        }
        return -1;
    }

    /**
     * The write SurfaceTexture becomes the window surface that receives the drawn frames; null
     * tears that surface down.
     */
    public int setSurface(SurfaceTexture writeSurfaceTexture) {
        if (mGLThread != null) {
            return mGLThread.setSurface(writeSurfaceTexture);
        }
        return -1;
    }

    /**
     * A width or height of zero or less makes the window draw fall back to the full surface size
     * instead of this rectangle.
     */
    public void setSurfaceViewport(int x, int y, int width, int height) {
        if (mGLThread != null) {
            mGLThread.setSurfaceViewport(x, y, width, height);
        }
    }

    private class GLThread extends Thread {

        /**
         * Indices into mRenderFlags; a true entry means the render listener supplied that shader
         * stage, so its default uniforms are not bound and drawing is delegated to onDraw.
         */
        private static final int RENDER_VERTEX_SHADER = 0;
        private static final int RENDER_FRAGMENT_SHADER = 1;

        private EglCoreProxy mEglCoreProxy;
        /**
         * Opaque EGL window-surface handle produced by mEglCoreProxy for mWriteSurfaceTexture;
         * null while there is no write surface or after creation fails.
         */
        private Object mEglSurface;
        /**
         * Created on the render thread over mTextures[0]; frames written into it are sampled as an
         * external OES texture.
         */
        private SurfaceTexture mReadSurfaceTexture;
        private SurfaceTexture mWriteSurfaceTexture;
        /**
         * Target for the second draw of each frame; the matching EGL surface is mEglRecordSurface.
         */
        private Object mRecordSurfaceTexture;
        private Object mEglRecordSurface;
        /**
         * Set when a different record object replaces the current one, so the loop rebuilds the
         * record EGL surface even though one already exists.
         */
        private boolean mNeedRecreateRecordEglSurface = false;

        private boolean[] mRenderFlags = new boolean[2];
        private int mWriteSurfaceX;
        private int mWriteSurfaceY;
        private int mWriteSurfaceWidth;
        private int mWriteSurfaceHeight;
        private int mProgram;
        private int[] mTextures;
        /**
         * Refilled from mReadSurfaceTexture on every window draw and reused unchanged by the
         * record draw of the same iteration.
         */
        private float[] mTextureMatrix = new float[16];
        private FloatBuffer mVertexs;
        private FloatBuffer mTexCoords;
        /**
         * Set by release under the monitor; the loop checks it first on every wake so shutdown
         * wins over pending renders.
         */
        private boolean mShouldExit;
        /**
         * Starts true, is set false when run begins and set true again by threadExiting; release
         * waits on it.
         */
        private boolean mExited;
        /**
         * Set when setSurface replaces one write surface with another; cleared only after
         * createEglSurface succeeds.
         */
        private boolean mNeedRecreateEglSurface = false;
        private boolean mFirstFrameAvailable = false;
        /**
         * Frames drawn to the window surface, used only to delay the first-frame callback.
         */
        private long mDrawFrameCount = 0;

        /**
         * Set by requestRender and consumed by the loop; initGLResource also clears it, so a
         * request made before setup is dropped.
         */
        private boolean mRequestRender;

        private SurfaceTextureRenderListener mRenderListener;//渲染监听

        /**
         * Defaults leave colors unchanged: adding 0 brightness, (c-0.5)*1+0.5 = c for contrast,
         * and mixing fully (1.0) toward the original color for saturation.
         */
        private float mBrightnessValue = 0.0f;
        private float mContrastValue = 1.0f;
        private float mSaturationValue = 1.0f;

        GLThread() {
            // Starts as exited so the flag only reads false while run is executing.
            mExited = true;
            // 8 floats of 4 bytes each make a 32-byte direct buffer in native byte order, which GL
            // can read from directly.
            mVertexs = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Four 2D corners covering clip space from -1 to 1: bottom-right, bottom-left,
            // top-right, top-left, drawn as four vertices.
            mVertexs.put(new float[]{1.0f, -1.f, -1.f, -1.f, 1.f, 1.f, -1.f, 1.f});
            // Rewinds after the bulk put so GL reads from the first float.
            mVertexs.position(0);

            mTexCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Texture coordinates in the same corner order, so each vertex samples the matching
            // corner of the texture before the transform matrix is applied.
            mTexCoords.put(new float[]{1.f, 0.f, 0.f, 0.f, 1.f, 1.f, 0.f, 1.f});
            mTexCoords.position(0);
        }

        //创建 elgSurface
        private boolean createEglSurface() {
            // Needs both the core and a write texture. Any old surface is released first, a
            // failure leaves mEglSurface null and returns false, and mNeedRecreateEglSurface stays
            // set so the loop retries on its next wake.
            if (mEglCoreProxy != null && mWriteSurfaceTexture != null) {

                if (mEglSurface != null) {
                    mEglCoreProxy.makeNothingCurrent();
                    mEglCoreProxy.releaseSurface(mEglSurface);
                    mEglSurface = null;
                }

                try {
                    mEglSurface = mEglCoreProxy.createWindowSurface(mWriteSurfaceTexture);
                } catch (Throwable t) {
                    HostinLogger.d(TAG, "SurfaceTextureEGLSurface mEglCoreProxy.createWindowSurface failed");
                }
                // Exceptions from creation are only logged; a null or invalid handle counts as
                // failure.
                if (mEglSurface == null || !mEglCoreProxy.isValid(mEglSurface)) {
                    mEglSurface = null;
                    return false;
                }

                // Made current here so the GL object creation in initGLResource, which runs next,
                // targets this surface's context.
                mEglCoreProxy.makeCurrent(mEglSurface);
                mNeedRecreateEglSurface = false;

                return true;
            }
            return false;
        }

        //创建录屏 elgSurface
        private boolean createRecordEglSurface() {
            // Unlike createEglSurface, this does not make the new surface current; the loop
            // switches to it only just before the record draw.
            if (mEglCoreProxy != null && mRecordSurfaceTexture != null) {

                if (mEglRecordSurface != null) {
                    mEglCoreProxy.makeNothingCurrent();
                    mEglCoreProxy.releaseSurface(mEglRecordSurface);
                    mEglRecordSurface = null;
                }

                try {
                    mEglRecordSurface = mEglCoreProxy.createWindowSurface(mRecordSurfaceTexture);
                } catch (Throwable t) {
                    HostinLogger.d(TAG, "SurfaceTextureEGLSurface createRecordEglSurface mEglCoreProxy.createWindowSurface failed");
                }
                if (mEglRecordSurface == null || !mEglCoreProxy.isValid(mEglRecordSurface)) {
                    mEglRecordSurface = null;
                    return false;
                }

                return true;
            }
            return false;
        }

        /**
         * Called both when the record target is cleared and during final teardown.
         */
        private void destroyElgRecordSurface() {
            if (mEglRecordSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglRecordSurface);
                mEglRecordSurface = null;
            }
        }

        //销毁 elgSurface
        private void destroyElgSurface() {
            // Unbinds the context before releasing so the surface is not current while it is
            // destroyed.
            if (mEglSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglSurface);
                mEglSurface = null;
            }
        }

        /**
         * Draws the frame already latched by drawEglSurface in the same iteration, without calling
         * updateTexImage, so both outputs show the same image. The viewport is set only when both
         * sides exceed one pixel, and the output is stamped with System.nanoTime.
         */
        private void drawEglRecordSurface() {
                if (mProgram > 0) {
                    BaseGLRender.clear(0.0f, 0.0f, 0.0f, 1.0f);

                    int viewportWidth = mEglCoreProxy.getSurfaceWidth(mEglRecordSurface);
                    int viewportHeight = mEglCoreProxy.getSurfaceHeight(mEglRecordSurface);
                    if (viewportWidth > 1 && viewportHeight > 1) {
                        BaseGLRender.viewport(0, 0, viewportWidth, viewportHeight);
                    }

                    BaseGLRender.useProgram(mProgram);
                    drawEglSurfaceWithShader();

                    mEglCoreProxy.setPresentationTime(mEglRecordSurface, System.nanoTime());
                }
        }

        //绘制 elgSurface
        private void drawEglSurface() {
            // The write surface can be cleared from another thread between the wait loop and this
            // draw, so it is rechecked under the monitor.
            synchronized (mGLThreadManager) {
                if (mWriteSurfaceTexture == null) {
                    return;
                }
            }

            // A positive program id means initGLResource has finished building the program.
            if (mProgram > 0) {

                // Latches the newest queued frame into mTextures[0]; the transform matrix read
                // next belongs to that frame, so the order matters.
                mReadSurfaceTexture.updateTexImage();
                mReadSurfaceTexture.getTransformMatrix(mTextureMatrix);

                BaseGLRender.clear(0.0f, 0.0f, 0.0f, 1.0f);

                // A caller-set rectangle wins; otherwise the viewport covers the whole EGL surface
                // as reported by the core.
                if (mWriteSurfaceWidth > 0 && mWriteSurfaceHeight > 0) {
                    BaseGLRender.viewport(mWriteSurfaceX, mWriteSurfaceY, mWriteSurfaceWidth, mWriteSurfaceHeight);
                } else {
                    int viewportWidth = mEglCoreProxy.getSurfaceWidth(mEglSurface);
                    int viewportHeight = mEglCoreProxy.getSurfaceHeight(mEglSurface);
                    if (viewportWidth > 0 && viewportHeight > 0) {
                        BaseGLRender.viewport(0, 0, viewportWidth, viewportHeight);
                    }
                }

                BaseGLRender.useProgram(mProgram);
                drawEglSurfaceWithShader();

                // The count is checked before it is incremented, so the callback fires once, on
                // the fourth draw: the counts 0, 1 and 2 fail the test and 3 passes.
                if (!mFirstFrameAvailable && mDrawFrameCount > 2) {
                    mFirstFrameAvailable = true;
                    mListener.onFirstFrameAvailable();
                }
                mDrawFrameCount++;
            }
        }

        /**
         * Default stages bind their own inputs and draw four vertices here. If either stage is
         * custom, nothing is drawn here and the listener's onDraw must bind what it needs and
         * issue the draw itself.
         */
        private void drawEglSurfaceWithShader() {
            if (mProgram <= 0) {
                return;
            }

            if (!mRenderFlags[RENDER_VERTEX_SHADER]) {
                BaseGLRender.vertexAttribPointer(mProgram, SurfaceTextureRenderListener.VERTEX_ATTRIBUTE_POSITION, 2, mVertexs);
                BaseGLRender.vertexAttribPointer(mProgram, SurfaceTextureRenderListener.VERTEX_ATTRIBUTE_TEXTURE_COORD, 2, mTexCoords);
                BaseGLRender.uniformMatrix4fv(mProgram, SurfaceTextureRenderListener.VERTEX_UNIFORM_TEXTURE_MATRIX, mTextureMatrix);
            }

            if (!mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                // Binds the external texture to unit 0, which the sampler uniform on the next line
                // points at.
                BaseGLRender.bindTexture(0, BaseGLRender.TextureType.TEXTURE_EXTERNAL_OES, mTextures[0]);
                BaseGLRender.uniformTexture(mProgram, SurfaceTextureRenderListener.FRAGMENT_UNIFORM_TEXTURE, 0);
                BaseGLRender.uniform1f(mProgram, "brightness", mBrightnessValue);//亮度
                BaseGLRender.uniform1f(mProgram, "contrast", mContrastValue);//对比度
                BaseGLRender.uniform1f(mProgram, "saturation", mSaturationValue);//饱和度
            }

            // onDraw runs under the monitor so setRenderListener cannot swap the listener halfway
            // through a call.
            if (mRenderFlags[RENDER_VERTEX_SHADER] || mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onDraw(mProgram, mVertexs, mTexCoords, mTextureMatrix, GLES20.GL_TEXTURE0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextures[0]);
                    }
                }
            } else {
                BaseGLRender.drawArrays(false, BaseGLRender.BlendSrcType.BLEND_SRC_ONE, 4);
            }
        }

        /**
         * Each pass handles surface changes and waits under the monitor until a render is
         * requested and a window surface exists. It then draws and swaps outside the lock, and
         * repeats for the record surface when one exists.
         */
        private void guardedRun() throws InterruptedException {
            try {
                // Built on this thread, so the EGL context and every GL object created later
                // belong to the render thread.
                mEglCoreProxy = new EglCoreProxy(null, 1);
                while (true) {
                    Object theEglSurface;
                    synchronized (mGLThreadManager) {
                        while (true) {
                            if (mShouldExit) {
                                return;
                            }

                            //创建elgSurface
                            if (mWriteSurfaceTexture != null) {
                                // If creation fails, initGLResource is skipped and mEglSurface
                                // stays null, so the check repeats on the next wake.
                                if (mEglSurface == null || mNeedRecreateEglSurface) {
                                    if (createEglSurface()) {
                                        // Runs after every successful (re)creation; the texture
                                        // and program are built only the first time, and the
                                        // request flag is reset.
                                        initGLResource();
                                    }
                                }
                            }

                            //销毁 elgSurface
                            if (mWriteSurfaceTexture == null) {
                                // Destroys the window surface once the write target is gone and
                                // wakes any thread waiting on the monitor.
                                destroyElgSurface();
                                mGLThreadManager.notifyAll();
                            }


                            //创建录屏elgSurface
                            if (mRecordSurfaceTexture != null && (mEglRecordSurface == null || mNeedRecreateRecordEglSurface)) {
                                // Cleared before the attempt; a failed creation leaves
                                // mEglRecordSurface null, so the condition still holds on the next
                                // wake.
                                mNeedRecreateRecordEglSurface = false;
                                createRecordEglSurface();
                            }

                            //销毁录屏 elgSurface
                            if (mRecordSurfaceTexture == null && mEglRecordSurface != null) {
                                destroyElgRecordSurface();
                                mGLThreadManager.notifyAll();
                            }

                            // Leaves the wait loop only with both a pending request and a window
                            // surface; wait releases the monitor, and every condition is rechecked
                            // on wakeup.
                            if (mRequestRender && mEglSurface != null) {
                                mRequestRender = false;
                                theEglSurface = mEglSurface;
                                break;
                            } else {
                                mGLThreadManager.wait();
                            }
                        }
                    }

                    //切换上下文为正常的output
                    mEglCoreProxy.makeCurrent(theEglSurface);
                    //渲染 elgSurface
                    drawEglSurface();
                    //sync
                    if (mEglCoreProxy.swap(mEglSurface) != 0) {
                        // A failed swap is only logged; the loop carries on with the record pass.
                        HostinLogger.d(TAG, "SurfaceTextureEGLSurface swap failed");
                    }

                    // Without a record surface the iteration ends here and the loop goes back to
                    // waiting.
                    synchronized (mGLThreadManager) {
                        if (mEglRecordSurface == null) {
                            continue;
                        }
                        theEglSurface = mEglRecordSurface;
                    }
                    //切换上下文为record surface
                    mEglCoreProxy.makeCurrent(theEglSurface);
                    //渲染 录屏elgSurface
                    drawEglRecordSurface();
                    //回调onDrawFrame
                    if(mListener != null){
                        // Fires only on iterations that also draw to a record surface, after that
                        // draw and before its swap.
                        mListener.onDrawFrame();
                    }
                    //sync
                    mEglCoreProxy.swap(mEglRecordSurface);
                }
            } finally {
                // Runs on normal exit and on exceptions. GL objects go first while the context
                // still exists, then both surfaces, then the core itself.
                releaseGLResource();
                destroyElgSurface();
                destroyElgRecordSurface();
                if (mEglCoreProxy != null) {
                    mEglCoreProxy.release();
                    mEglCoreProxy = null;
                }
            }
        }

        /**
         * Returns false when no EGL context is current. Otherwise it creates the OES texture, the
         * read SurfaceTexture and the program only when each is still missing, so repeated calls
         * after surface recreation keep the existing objects.
         */
        private boolean initGLResource() {

            if (!EglCoreProxy.haveEGLContext()) {
                return false;
            }

            if (mTextures == null) {
                mTextures = BaseGLRender.genTextures(BaseGLRender.TextureType.TEXTURE_EXTERNAL_OES);
            }

            if (mReadSurfaceTexture == null) {
                // A new read texture is announced to the listener so a producer can start writing
                // into it; later calls only latch a pending frame into the existing texture.
                mReadSurfaceTexture = new SurfaceTexture(mTextures[0]);
                mReadSurfaceTexture.setOnFrameAvailableListener(SurfaceTextureEGLSurface.this);

                if (mListener != null) {
                    mListener.onSurfaceTextureCreated(mReadSurfaceTexture);
                }
            } else {
                mReadSurfaceTexture.updateTexImage();
            }

            if (mProgram == 0) {
                int vsh = 0, fsh = 0;
                mProgram = GLES20.glCreateProgram();

                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onCreateProgram(mProgram);
                    }
                }

                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        // A result above zero means the listener supplied a compiled shader for
                        // that stage; zero or less falls back to the default. For example, 0 for
                        // the vertex stage and a valid id for the fragment stage give flags
                        // {false, true}, and drawing then goes through onDraw.
                        vsh = mRenderListener.onCreateShader(GLES20.GL_VERTEX_SHADER);
                        fsh = mRenderListener.onCreateShader(GLES20.GL_FRAGMENT_SHADER);
                    }
                }

                if (vsh > 0) {
                    mRenderFlags[RENDER_VERTEX_SHADER] = true;
                } else {
                    vsh = BaseGLRender.createShader(GLES20.GL_VERTEX_SHADER, SurfaceTextureRenderListener.VERTEX_DEFAULT_SHADER);
                    mRenderFlags[RENDER_VERTEX_SHADER] = false;
                }

                if (fsh > 0) {
                    mRenderFlags[RENDER_FRAGMENT_SHADER] = true;
                } else {
                    // The default fragment stage applies the filter: with rgb 0.6, a brightness of
                    // 0.1 gives 0.7, a contrast of 2 gives (0.7-0.5)*2+0.5 = 0.9, and a saturation
                    // of 0 outputs the luminance grey of that color.
                    String Fragment_Default_Shader = "#extension GL_OES_EGL_image_external : require\n" +
                            "precision mediump float;\n" +
                            "varying vec2 vTextureCoord;\n" +
                            "uniform samplerExternalOES sTexture;\n" +
                            "uniform float brightness;\n" +                    // 亮度调整因子
                            "uniform float contrast;\n" +                     // 对比度调整因子
                            "uniform float saturation;\n" +                   // 饱和度调整因子
                            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                            "void main() {\n" +
                            "    vec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
                            // 应用亮度调整
                            "    vec4 brightnessColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n" +
                            // 应用对比度调整
                            "    vec4 contrastColor = vec4(((brightnessColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), brightnessColor.w);\n" +
                            // 应用饱和度调整
                            "    float luminance = dot(contrastColor.rgb, luminanceWeighting);\n" +
                            "    vec3 greyScaleColor = vec3(luminance);\n" +
                            "    gl_FragColor = vec4(mix(greyScaleColor, contrastColor.rgb, saturation), contrastColor.w);\n" +
                            "}\n";

                    fsh = BaseGLRender.createShader(GLES20.GL_FRAGMENT_SHADER, Fragment_Default_Shader);
                    mRenderFlags[RENDER_FRAGMENT_SHADER] = false;
                }

                GLES20.glAttachShader(mProgram, vsh);
                GLES20.glAttachShader(mProgram, fsh);
                GLES20.glLinkProgram(mProgram);

                // Listener-supplied shaders are handed back to the listener to delete, while
                // default ones are deleted directly; in GL an attached shader stays alive until
                // its program is deleted.
                if (mRenderFlags[RENDER_VERTEX_SHADER]) {
                    synchronized (mGLThreadManager) {
                        if (mRenderListener != null) {
                            mRenderListener.onDeleteShader(vsh);
                        }
                    }
                } else {
                    GLES20.glDeleteShader(vsh);
                }

                if (mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                    synchronized (mGLThreadManager) {
                        if (mRenderListener != null) {
                            mRenderListener.onDeleteShader(fsh);
                        }
                    }
                } else {
                    GLES20.glDeleteShader(fsh);
                }
            }

            // Drops any render requested before setup, so drawing starts with the next
            // frame-available callback.
            mRequestRender = false;

            return true;
        }

        /**
         * Tells each listener before deleting: onDeleteProgram before the program is deleted, and
         * onSurfaceTextureDestroyed before the read texture is released.
         */
        private void releaseGLResource() {
            mWriteSurfaceTexture = null;

            if (mProgram != 0) {
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onDeleteProgram(mProgram);
                    }
                }

                BaseGLRender.deleteProgram(mProgram);
                mProgram = 0;
            }

            if (mReadSurfaceTexture != null) {
                if (mListener != null) {
                    mListener.onSurfaceTextureDestroyed(mReadSurfaceTexture);
                }

                mReadSurfaceTexture.release();
                mReadSurfaceTexture = null;
            }

            if (mTextures != null) {
                BaseGLRender.deleteTextures(mTextures);
                mTextures = null;
            }
        }

        /**
         * Callable from any thread; it sets the request under the monitor and wakes the loop.
         */
        private void requestRender() {
            synchronized (mGLThreadManager) {
                mRequestRender = true;
                mGLThreadManager.notifyAll();
            }
        }

        public boolean isFirstFrameAvailable() {
            synchronized (mGLThreadManager) {
                return mFirstFrameAvailable;
            }
        }

        /**
         * Blocks the caller until the render thread has left run; an interrupt does not end the
         * wait and is restored once the thread has left.
         */
        public void release() {
            // Sets the exit flag, wakes the loop, then waits until threadExiting marks the thread
            // as exited.
            synchronized (mGLThreadManager) {
                mShouldExit = true;
                mGLThreadManager.notifyAll();
                boolean interrupted = false;
                while (!mExited) {
                    try {
                        mGLThreadManager.wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void run() {
            mExited = false;
            try {
                // An InterruptedException from the wait ends the thread quietly; the finally block
                // always reports the exit.
                guardedRun();
            } catch (InterruptedException e) {
            } finally {
                mGLThreadManager.threadExiting(this);
            }
        }

        /**
         * Written without the monitor and read by the render thread on its next draw.
         */
        public void setFilterValues(float brightness,float contrast,float saturation) {
            mBrightnessValue = brightness;
            mContrastValue = contrast;
            mSaturationValue = saturation;
        }

        /**
         * A different non-null object forces the record EGL surface to be rebuilt, passing the
         * same object again changes nothing, and null lets the loop destroy it. Always returns 0.
         */
        public int setRecordSurface(Object stObj) {
            if (stObj != null) {
                synchronized (mGLThreadManager) {
                    if (mRecordSurfaceTexture != stObj) {
                        mNeedRecreateRecordEglSurface = true;
                    }
                    mRecordSurfaceTexture = stObj;
                    mGLThreadManager.notifyAll();
                }
            } else {
                synchronized (mGLThreadManager) {
                    mRecordSurfaceTexture = null;
                    mGLThreadManager.notifyAll();
                }
            }
            return 0;
        }

        /**
         * Replaced under the monitor, which every listener callback on the render thread also
         * holds.
         */
        public int setRenderListener(SurfaceTextureRenderListener listener) {
            synchronized (mGLThreadManager) {
                mRenderListener = listener;
            }
            return 0;
        }

        /**
         * The recreate flag is set only when a different surface replaces an existing one; the
         * first surface is picked up because mEglSurface is still null. Always returns 0.
         */
        public int setSurface(SurfaceTexture writeSurfaceTexture) {
            if (writeSurfaceTexture != null) {
                synchronized (mGLThreadManager) {
                    if (mWriteSurfaceTexture != writeSurfaceTexture &&
                            mWriteSurfaceTexture != null) {
                        mNeedRecreateEglSurface = true;
                    }
                    mWriteSurfaceTexture = writeSurfaceTexture;
                    mGLThreadManager.notifyAll();
                }
            } else {
                synchronized (mGLThreadManager) {
                    mWriteSurfaceTexture = null;
                    mGLThreadManager.notifyAll();
                }
            }
            return 0;
        }

        /**
         * Plain writes with no lock or wakeup; the next drawn frame uses them.
         */
        public void setSurfaceViewport(int x, int y, int width, int height) {
            mWriteSurfaceX = x;
            mWriteSurfaceY = y;
            mWriteSurfaceWidth = width;
            mWriteSurfaceHeight = height;
        }
    }

    /**
     * Its synchronized method locks the manager instance itself, the same monitor the render
     * thread waits on, so notifyAll reaches release.
     */
    private class GLThreadManager {
        synchronized void threadExiting(GLThread thread) {
            thread.mExited = true;
            notifyAll();
        }
    }

    /**
     * The attribute, uniform and varying names here are the ones the drawing code binds by name,
     * so custom shaders must declare them for the default stage they are paired with.
     */
    public interface SurfaceTextureRenderListener {

        String VERTEX_ATTRIBUTE_POSITION = "aPosition";
        String VERTEX_ATTRIBUTE_TEXTURE_COORD = "aTextureCoord";
        String VERTEX_UNIFORM_TEXTURE_MATRIX = "uTextureMatrix";
        String VERTEX_VARYING_TEXTURE_COORD = "vTextureCoord";

        String FRAGMENT_UNIFORM_TEXTURE = "sTexture";

        /**
         * Passes each position through unchanged and multiplies the texture coordinate by the
         * texture transform matrix.
         */
        String VERTEX_DEFAULT_SHADER = "uniform mat4 " + VERTEX_UNIFORM_TEXTURE_MATRIX + ";\n" +
                "attribute vec4 " + VERTEX_ATTRIBUTE_POSITION + ";\n" +
                "attribute vec4 " + VERTEX_ATTRIBUTE_TEXTURE_COORD + ";\n" +
                "varying vec2 " + VERTEX_VARYING_TEXTURE_COORD + ";\n" +
                "void main() {\n" +
                "    gl_Position = " + VERTEX_ATTRIBUTE_POSITION + ";\n" +
                "    " + VERTEX_VARYING_TEXTURE_COORD + " = (" + VERTEX_UNIFORM_TEXTURE_MATRIX + " * " + VERTEX_ATTRIBUTE_TEXTURE_COORD + ").xy;\n" +
                "}";
        /**
         * Samples the external texture with no brightness, contrast or saturation uniforms.
         */
        String FRAGMENT_DEFAULT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES " + FRAGMENT_UNIFORM_TEXTURE + ";\n" +
                "varying vec2 " + VERTEX_VARYING_TEXTURE_COORD + ";\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(" + FRAGMENT_UNIFORM_TEXTURE + ", " + VERTEX_VARYING_TEXTURE_COORD + ");\n" +
                "}";
        void onCreateProgram(int program);

        /**
         * Called once per stage while the program is built; return a shader id above zero to
         * replace the default.
         */
        int onCreateShader(int type);

        void onDeleteProgram(int program);

        void onDeleteShader(int shader);

        /**
         * Receives the program, both vertex buffers, the texture matrix, texture unit GL_TEXTURE0,
         * the OES target and the texture id; the listener must bind and draw on its own.
         */
        void onDraw(int program, FloatBuffer vertexs, FloatBuffer texCoords, float[] textureMatrix, int textureUnit, int textureTarget, int textureId);
    }

    /**
     * Every callback here runs on the render thread.
     */
    public interface SurfaceTextureListener {
        void onDrawFrame();
        void onFirstFrameAvailable();
        /**
         * Hands out the read texture that producers should write frames into.
         */
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);
        /**
         * Sent during teardown, before the read texture is released.
         */
        void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);
    }
}
