/*
 * Runs OpenGL work on one worker thread that owns an EGL context and tracks the surfaces and
 * models whose GL resources depend on that context. start() hands an init event to the base thread
 * class, and that event records the current thread as mWorkThread and can create the context.
 * Almost every other method must be called on that thread and compares Thread.currentThread() with
 * mWorkThread before touching the lists. Creating the context initialises GL resources for every
 * registered surface and model, and destroying it releases them before the proxy goes away.
 * addBaseRender wires sources and models into a target surface's render and registers them, so
 * exitGLThread can release anything still listed.
 */
package com.bribenor;

import com.hw.gles.EglCoreProxy;
import com.hw.gles.IEGLProxy;
import com.nativecore.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

public class BaseGLThread extends BaseThreadEx {
    private static final String TAG = "BaseRender.BaseGLThread";

    /**
     * Notified from exitGLThread on the worker thread before the EGL context and the registered
     * surfaces and models are released.
     */
    public interface BaseGLThreadListener {
        void onGLThreadExiting();
    }

    /**
     * Called by createEglContext with a null shared context and type 0; without a factory an
     * EglCoreProxy is built instead.
     */
    public interface EGLProxyFactory {
        IEGLProxy createEglProxy(Object sharedEglContext, int eglContextType);
    }

    public static final int MSG_ID_NORMAL = 0;
    public static final int MSG_ID_CLEAN_NORMAL = 1;

    /**
     * Set by the init event to the thread that runs it, and reset to null by exitGLThread; null
     * means not started, so start() may run again.
     */
    private Thread mWorkThread;
    /**
     * Null whenever no EGL context exists; createEglContext and destroyEglContext toggle it.
     */
    private IEGLProxy mEglProxy;
    private BaseGLThreadListener mListener;
    private EGLProxyFactory mEglProxyFactory;

    /**
     * Surfaces made by newEGLSurfaceBaseSurface are added to both this list and
     * mEglSurfaceBaseSurfaceQueue, so they get GL init and release here and EGL context updates
     * from the other list.
     */
    private final ArrayList<BaseSurface> mBaseSurfaceQueue = new ArrayList<>();
    private final ArrayList<BaseModel> mBaseModelQueue = new ArrayList<>();
    private final ArrayList<EGLSurfaceBaseSurface> mEglSurfaceBaseSurfaceQueue = new ArrayList<>();


    /**
     * The listener is told first, while the context and all registered objects still exist;
     * resetting mWorkThread at the end makes later release() calls return early.
     */
    private void exitGLThread() {
        if (mListener != null) {
            mListener.onGLThreadExiting();
        }
        destroyEglContext();
        // Surfaces in this list also sit in mBaseSurfaceQueue, so clearing it drops only the
        // second reference and the loop below still releases them.
        mEglSurfaceBaseSurfaceQueue.clear();

        // Removing from index 0 before release() empties the list even if release() touches it;
        // anything left here was never released by the caller, hence the warning.
        while (mBaseSurfaceQueue.size() > 0) {
            LogDebug.i(TAG, "release() warning! mBaseSurfaceQueue is not empty.");
            mBaseSurfaceQueue.remove(0).release();
        }
        while (mBaseModelQueue.size() > 0) {
            mBaseModelQueue.remove(0).release();
        }

        mWorkThread = null;
    }

    private void initWorkThread(boolean isCreateEglContext) {
        mWorkThread = Thread.currentThread();
        if (isCreateEglContext) {
            createEglContext();
        }
    }

    /**
     * Returns -1 off the worker thread and 0 otherwise, including when a context already exists,
     * in which case nothing is rebuilt.
     */
    private int createEglContext() {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "createEglContext() error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (mEglProxy == null) {
            if (mEglProxyFactory != null) {
                mEglProxy = mEglProxyFactory.createEglProxy(null, 0);
            } else {
                mEglProxy = new EglCoreProxy(null, 1);
            }
            mEglProxy.makeCurrent(null);

            // EGL surfaces get the new context before initAllGLResource runs over all surfaces,
            // since those surfaces are in both lists and their GL setup may need it.
            for (EGLSurfaceBaseSurface baseSurface : mEglSurfaceBaseSurfaceQueue) {
                baseSurface.setEglContext(mEglProxy);
            }
            for (BaseSurface baseSurface : mBaseSurfaceQueue) {
                baseSurface.initAllGLResource();
            }
            for (BaseModel model : mBaseModelQueue) {
                model.onInitGLResource();
            }
        }
        return 0;
    }

    /**
     * Undoes createEglContext in reverse: GL resources are freed while the context is still alive,
     * EGL surfaces are detached, and only then is the proxy released; off the worker thread or
     * with no context it silently does nothing.
     */
    private void destroyEglContext() {
        if (Thread.currentThread() != mWorkThread) {
            return;
        }
        if (mEglProxy == null) {
            return;
        }

        for (BaseSurface baseSurface : mBaseSurfaceQueue) {
            baseSurface.releaseAllGLResource();
        }
        for (BaseModel model : mBaseModelQueue) {
            model.onReleaseGLResource();
        }
        for (EGLSurfaceBaseSurface eglSurface : mEglSurfaceBaseSurfaceQueue) {
            eglSurface.setEglContext(null);
        }

        mEglProxy.release();
        mEglProxy = null;
    }

    /**
     * Returns null off the worker thread or when init fails. If no context exists yet, the surface
     * gets a null context here and receives the real one when createEglContext walks
     * mEglSurfaceBaseSurfaceQueue.
     */
    protected EGLSurfaceBaseSurface newEGLSurfaceBaseSurface(boolean isFlipY) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "newEGLSurfaceBaseSurface() error! (Thread.currentThread() != mWorkThread)");
            return null;
        }
        EGLSurfaceBaseSurface eglSurface = new EGLSurfaceBaseSurface();
        if (eglSurface.init(isFlipY) < 0) {
            return null;
        }

        eglSurface.setEglContext(mEglProxy);
        mBaseSurfaceQueue.add(eglSurface);
        mEglSurfaceBaseSurfaceQueue.add(eglSurface);
        return eglSurface;
    }

    /**
     * Drops the surface from the EGL list first, then releaseBaseSurface removes it from
     * mBaseSurfaceQueue and releases it, so both lists stop referring to it.
     */
    protected int releaseEGLSurfaceBaseSurface(EGLSurfaceBaseSurface baseSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "releaseEGLSurfaceBaseSurface(EGLSurfaceBaseSurface) error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (baseSurface == null || baseSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "releaseEGLSurfaceBaseSurface(EGLSurfaceBaseSurface) error! (baseSurface == null || baseSurface.getWorkThread() != mWorkThread)");
            return -1;
        }
        mEglSurfaceBaseSurfaceQueue.remove(baseSurface);
        return releaseBaseSurface(baseSurface);
    }

    /**
     * Public entry points for createEglContext and destroyEglContext, with the same worker-thread
     * checks and results.
     */
    public int onCreateEglContext() {
        return createEglContext();
    }

    public void onDestroyEglContext() {
        destroyEglContext();
    }

    public Thread getWorkThread() {
        return mWorkThread;
    }

    /**
     * Returns null off the worker thread or while no context exists, so a null result does not
     * tell the two cases apart.
     */
    public Object getEGLContext() {
        if (Thread.currentThread() != mWorkThread) {
            return null;
        }
        return mEglProxy != null ? mEglProxy.getEGLContext() : null;
    }

    /**
     * Returns 0 off the worker thread or without a context, mirroring getEGLContext.
     */
    public long getNativeContext() {
        if (Thread.currentThread() != mWorkThread) {
            return 0;
        }
        return mEglProxy != null ? mEglProxy.getNativeContext() : 0;
    }

    /**
     * Returns -1 if already started or if the base thread fails to start. The listener and factory
     * are stored before the init event is handed to SyncQueueEvent, so createEglContext inside
     * that event can use the factory.
     */
    public int start(boolean isCreateEglContext, BaseGLThreadListener listener, EGLProxyFactory eglProxyFactory) {
        if (mWorkThread != null) {
            LogDebug.e(TAG, "start() error! (mWorkThread != null)");
            return -1;
        }
        int result = super.start();
        if (result < 0) {
            LogDebug.e(TAG, "start() error! super.start() = " + result);
            return -1;
        }
        mListener = listener;
        mEglProxyFactory = eglProxyFactory;
        SyncQueueEvent(MSG_ID_NORMAL, () -> initWorkThread(isCreateEglContext));
        return 0;
    }

    /**
     * Does nothing before start(); otherwise exitGLThread is handed to the work queue, and only
     * afterwards is the listener cleared and the base thread released.
     */
    @Override
    public void release() {
        if (mWorkThread == null) {
            return;
        }
        SyncQueueEvent(MSG_ID_NORMAL, this::exitGLThread);
        mListener = null;
        super.release();
    }

    /**
     * Duplicates are found by reference and rejected with -1, so each surface is listed at most
     * once and released at most once by exitGLThread.
     */
    public int addBaseSurface(BaseSurface baseSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseSurface(BaseSurface) error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (baseSurface == null || baseSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseSurface(BaseSurface) error! (baseSurface == null || baseSurface.getWorkThread() != mWorkThread)");
            return -1;
        }
        for (BaseSurface item : mBaseSurfaceQueue) {
            if (item == baseSurface) {
                LogDebug.i(TAG, "addBaseSurface() wraning! baseSurface has exist");
                return -1;
            }
        }
        mBaseSurfaceQueue.add(baseSurface);
        return 0;
    }

    /**
     * Adds each surface of the manager one by one and ignores their results, so null entries or
     * surfaces already listed are skipped with a log and the method still returns 0.
     */
    public int addBaseSurface(SourceBaseSurfacesManager sourceBaseSurfacesManager) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseSurface(SourceBaseSurfacesManager) error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (sourceBaseSurfacesManager == null || sourceBaseSurfacesManager.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseSurface(SourceBaseSurfacesManager) error! (sourceBaseSurfacesManager == null || sourceBaseSurfacesManager.getWorkThread() != mWorkThread)");
            return -1;
        }
        SourceBaseSurface[] clientSurfaces = sourceBaseSurfacesManager.getSourceBaseSurfaces();
        if (clientSurfaces == null) {
            LogDebug.e(TAG, "addBaseSurface(SourceBaseSurfacesManager) error! (sourceBaseSurfacesManager.getSourceBaseSurfaces() == null)");
            return -1;
        }
        for (SourceBaseSurface sourceBaseSurface : clientSurfaces) {
            addBaseSurface(sourceBaseSurface);
        }
        return 0;
    }

    /**
     * remove() does nothing if the surface is not listed, but release() is still called on it, so
     * unlisted surfaces on this thread are released too.
     */
    public int releaseBaseSurface(BaseSurface baseSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "releaseBaseSurface(BaseSurface) error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (baseSurface == null || baseSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "releaseBaseSurface(BaseSurface) error! (baseSurface == null || baseSurface.getWorkThread() != mWorkThread)");
            return -1;
        }
        mBaseSurfaceQueue.remove(baseSurface);
        baseSurface.release();
        return 0;
    }

    /**
     * Each non-null surface is released and its slot in the returned array set to null, then the
     * manager itself is released even when it returned no array.
     */
    public int releaseBaseSurface(SourceBaseSurfacesManager sourceBaseSurfacesManager) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "releaseBaseSurface(SourceBaseSurfacesManager) error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (sourceBaseSurfacesManager == null || sourceBaseSurfacesManager.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "releaseBaseSurface(SourceBaseSurfacesManager) error! (sourceBaseSurfacesManager == null || sourceBaseSurfacesManager.getWorkThread() != mWorkThread)");
            return -1;
        }
        SourceBaseSurface[] clientSurfaces = sourceBaseSurfacesManager.getSourceBaseSurfaces();
        if (clientSurfaces != null) {
            for (int i = 0; i < clientSurfaces.length; i++) {
                SourceBaseSurface rgbaSurface = clientSurfaces[i];
                if (rgbaSurface != null) {
                    releaseBaseSurface(rgbaSurface);
                    clientSurfaces[i] = null;
                }
            }
        }
        sourceBaseSurfacesManager.release();
        return 0;
    }

    /**
     * Needs a render already linking the source to this framebuffer, as found by getTargetRender;
     * the binding is set on both sides, and if the framebuffer side fails the source side is reset
     * to null so neither is left half-bound.
     */
    public int bindFramebufferToBaseSurface(FramebufferBaseSurface targetFramebuffer, SourceBaseSurface sourceBaseSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "bindFramebufferToBaseSurface() error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "bindFramebufferToBaseSurface() error! sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != mWorkThread");
            return -1;
        }
        if (targetFramebuffer == null || targetFramebuffer.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "bindFramebufferToBaseSurface() error! targetFramebuffer == null || targetFramebuffer.getWorkThread() != mWorkThread");
            return -1;
        }
        BaseRender baseRender = sourceBaseSurface.getTargetRender(targetFramebuffer);
        if (baseRender == null) {
            LogDebug.e(TAG, "bindFramebufferToBaseSurface() error! baseRender == null");
            return -1;
        }

        if (sourceBaseSurface.setBoundTargetFramebuffer(targetFramebuffer) < 0) {
            return -1;
        }
        if (targetFramebuffer.setBoundSourceBaseSurface(sourceBaseSurface) < 0) {
            sourceBaseSurface.setBoundTargetFramebuffer(null);
            return -1;
        }

        // The framebuffer takes the source's size and the render's viewport covers all of it; a
        // 1280x720 source gives a 1280x720 framebuffer and a FULL viewport of (0, 0, 1280, 720).
        targetFramebuffer.setSurfaceSize(sourceBaseSurface.getSurfaceWidth(), sourceBaseSurface.getSurfaceHeight());
        {
            baseRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, targetFramebuffer.getSurfaceWidth(), targetFramebuffer.getSurfaceHeight());
        }
        return 0;
    }

    /**
     * Takes its arguments in the reverse order of bindFramebufferToBaseSurface and returns -1
     * unless the source is currently bound to exactly this framebuffer; then both sides are
     * cleared.
     */
    public int unbindFramebufferFromBaseSurface(SourceBaseSurface sourceBaseSurface, FramebufferBaseSurface targetFramebuffer) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "unbindFramebufferFromBaseSurface() error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }
        if (sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "unbindFramebufferFromBaseSurface() error! sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != mWorkThread");
            return -1;
        }
        if (targetFramebuffer == null || targetFramebuffer.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "unbindFramebufferFromBaseSurface() error! targetFramebuffer == null || targetFramebuffer.getWorkThread() != mWorkThread");
            return -1;
        }
        if (sourceBaseSurface.getBoundTargetFramebuffer() != targetFramebuffer) {
            return -1;
        }

        sourceBaseSurface.setBoundTargetFramebuffer(null);
        targetFramebuffer.setBoundSourceBaseSurface(null);
        return 0;
    }

    /**
     * Passes null models to the full overload.
     */
    public BaseRender addBaseRender(SourceBaseSurface[] sourceBaseSurfaces, BaseRender targetRender, BaseSurface targetSurface, boolean isLinkToSurface) {
        return addBaseRender(null, sourceBaseSurfaces, targetRender, targetSurface, isLinkToSurface);
    }

    /**
     * Wraps the single source in a one-element array after checking it here, so a null source
     * returns null rather than meaning no sources.
     */
    public BaseRender addBaseRender(SourceBaseSurface sourceBaseSurface, BaseRender targetRender, BaseSurface targetSurface, boolean isLinkToSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseRender(SourceBaseSurface) error! (Thread.currentThread() != mWorkThread)");
            return null;
        }
        if (sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseRender(SourceBaseSurface) error! (source == null || source.getWorkThread() != mWorkThread)");
            return null;
        }
        SourceBaseSurface[] clientSurfaces = {sourceBaseSurface};
        return addBaseRender(clientSurfaces, targetRender, targetSurface, isLinkToSurface);
    }

    /**
     * Passes no sources and forwards sourceRender as the target render; the cast picks the array
     * overload over the single-source one.
     */
    public BaseRender addBaseRender(BaseRender sourceRender, BaseSurface targetSurface, boolean isLinkToSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseRender() error! (Thread.currentThread() != mWorkThread)");
            return null;
        }
        return addBaseRender((SourceBaseSurface[]) null, sourceRender, targetSurface, isLinkToSurface);
    }

    /**
     * Uses no target render, so the target surface's interface decides what render is returned.
     */
    public BaseRender addBaseRender(SourceBaseSurface source, BaseSurface baseSurface, boolean isLinkToSurface) {
        return addBaseRender(source, null, baseSurface, isLinkToSurface);
    }

    /**
     * All models, sources and the target surface must belong to this worker thread; empty or null
     * arrays pass the checks. Nothing is registered unless addSourceRender returns a render.
     */
    public BaseRender addBaseRender(BaseModel[] models, SourceBaseSurface[] sources, BaseRender targetRender, BaseSurface targetSurface, boolean isLinkToSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseRender(SourceBaseSurface[]) error! (Thread.currentThread() != mWorkThread)");
            return null;
        }
        if (models != null) {
            for (BaseModel model : models) {
                if (model == null || model.getWorkThread() != mWorkThread) {
                    LogDebug.e(TAG, "addBaseRender(BaseModel[]) error! (model == null || model.getWorkThread() != mWorkThread)");
                    return null;
                }
            }
        }

        if (sources != null) {
            for (SourceBaseSurface source : sources) {
                if (source == null || source.getWorkThread() != mWorkThread) {
                    LogDebug.e(TAG, "addBaseRender(SourceBaseSurface[]) error! (source == null || source.getWorkThread() != mWorkThread)");
                    return null;
                }
            }
        }
        if (targetSurface == null || targetSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseRender(SourceBaseSurface[]) error! (target == null || target.getWorkThread() != mWorkThread)");
            return null;
        }
        BaseSurface.TargetBaseSurfaceInterface targetInterface = targetSurface.getTargetBaseSurfaceInterface();
        if (targetInterface == null) {
            LogDebug.e(TAG, "addBaseRender(SourceBaseSurface[]) error! (targetInterface == null)");
            return null;
        }
        BaseRender baseRender = targetInterface.addSourceRender(models, sources, targetRender, isLinkToSurface);
        if (baseRender != null && models != null) {
            for (BaseModel model : models) {
                // contains() compares with equals(), so a model already listed is not added twice
                // and is released only once by exitGLThread.
                if (!mBaseModelQueue.contains(model)) {
                    mBaseModelQueue.add(model);
                }
            }
        }
        if (baseRender != null && sources != null) {
            for (SourceBaseSurface source : sources) {
                // Sources go through addBaseSurface, which rejects ones already listed with a log,
                // so sources shared by several renders are kept once; the target surface itself is
                // not registered here.
                addBaseSurface(source);
            }
        }
        return baseRender;
    }
}
