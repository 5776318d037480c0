/*
 * A TextureView that draws through a GL renderer owned per instance, looked up by hashCode(), onto
 * a screen surface created on the renderer's queue. It shows either an engine-driven cartoon layer
 * on an EngineSurfaceTextureBaseSurface or a PNG frame sequence whose URLs come from a
 * PngVirtualArray. Work on GL objects is queued to the renderer, and listener callbacks are posted
 * to the main looper through a WeakHandler. The view size arrives in onScreenSurfaceChanged, which
 * stores it and replays a cartoon request made before the size was known. Detaching releases
 * everything, and a later attach builds the renderers again.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;

import com.engine.logfile.LogManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.editvideo.sdk.BaseProc;
import com.bralefen.info.AniConfigInfo;
import com.bralefen.video_render.IGift3DBaseListener;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.video_render.SingleBaseGlRenderer;
import com.bralefen.video_render.base.SurfaceHolderCallback;
import com.bralefen.virtualimage.info.VirtualAniInfo;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.welsatix.ogre.base.MTDeviceInfo;
import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.utils.MTSize;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseEngineRenderer;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.EngineSurfaceTextureBaseSurface;
import com.bribenor.PNGList2BaseSurface;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class VirtualImageTextureView extends TextureView implements WeakHandler.IHandler {
    /**
     * Read once at class load. When true, the static block skips BaseProc.init and initRenderers
     * returns before creating anything.
     */
    private static final boolean isEmulator = TextUtils.equals("AOSP on ARM Emulator", Build.MODEL);
    private BaseEngineRenderer engineRenderer;
    /**
     * Sent as the `what` code to the gift listener when destroyOgreLayer(true) removes an existing
     * layer. It is public and non-final, so callers may change it.
     */
    public int notifyCode = -66666;
    /**
     * Obtained with SingleBaseGlRenderer.getInstance(hashCode()) and released in releaseAll with
     * the same key.
     */
    private SingleBaseGlRenderer glRenderer = null;
    /**
     * Opaque handle from newScreenSurface, passed back to glRenderer to reach the screen
     * BaseSurface. releaseAll sets it to null.
     */
    private Object screenSurface;
    /**
     * Created lazily by createTextureSurface and reused while it is non-null.
     * releaseEmptyTextureSurface drops it once it holds no layers.
     */
    private EngineSurfaceTextureBaseSurface textureSurface;

    /**
     * Written from onScreenSurfaceChanged and zero until the first size arrives. startCartoonLayer
     * defers its work while either value is zero.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Used only for post(), to run listener callbacks and the size-change work on the main thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    private OnSurfaceChangeListener surfaceChangeListener;

    /**
     * Applies only to the texture surface viewport. The PNG surface uses a local FIT mode.
     */
    private BaseRender.DisplayMode displayMode = BaseRender.DisplayMode.FIT;

    private MTDeviceInfo deviceInfo = new MTDeviceInfo();

    /**
     * Set when startCartoonLayer is called before a size is known. refreshSurface then replays the
     * call with pendingUrl, pendingFlag and giftListener.
     */
    private volatile boolean pendingShow = false;
    private String pendingUrl = null;
    private IGift3DBaseListener giftListener;
    private MTOgreBaseLayer ogreLayer;
    /**
     * Holds the `wide` argument of the last startCartoonLayer call, which chooses the texture
     * surface size.
     */
    private volatile boolean pendingFlag = false;

    /**
     * When true, updateTextureViewport places the texture surface in the rectangle given by these
     * four fields instead of filling the whole view.
     */
    private volatile boolean hasCustomViewport = false;
    private volatile int viewportX = 0;
    private volatile int viewportY = 0;
    private volatile int viewportWidth = 0;
    private volatile int viewportHeight = 0;

    /**
     * releasePngGenerator destroys the engine's PNG generator layer only while this is true, then
     * resets it.
     */
    private AtomicBoolean pngGeneratorCreated = new AtomicBoolean(false);

    private PNGList2BaseSurface pngListSurface;

    /**
     * pendingArray is the frame source read by pngListListener under the view's monitor.
     * cachedArray is the copy that obtainPngArray hands out and reuses.
     */
    private PngVirtualArray pendingArray;
    private PngVirtualArray cachedArray;


    private PNGList2BaseSurface.PNGList2BaseSurfaceListener pngListListener = new PNGList2BaseSurface.PNGList2BaseSurfaceListener() {
        @Override
        public String onGetNextPictureUrl() {
            // The deadline is compared with SystemClock.elapsedRealtime, so callers must pass a
            // value on that clock. For example, now + 5000 yields URLs for five seconds, then
            // success is posted and null is returned instead of a URL.
            if (SystemClock.elapsedRealtime() > expireTime) {
                notifyShowSuccess();
                return null;
            }
            // Frames are pulled on the decode thread; the lock keeps setPendingArray from
            // clearing the shared animations list mid-read.
            synchronized (VirtualImageTextureView.this) {
                return pendingArray != null ? pendingArray.nextFrameUrl() : null;
            }
        }

        @Override
        public void onPicturesStateChanged(int state, int errorCode) {
            // State -1 is treated as an error. startPngSequence also calls this directly with -1
            // and the init or attach result to report a failed setup.
            if (state == -1) {
                LogDebug.i("VirtualImageTextureView", "PNGList2BaseSurface::onPicturesStateChanged(state: PICTURES_STATE_ERROR, errorCode: " + errorCode + ")");
                notifyShowError();
            }
        }
    };

    private IGiftShowListener showListener = null;
    private long expireTime = 0;

    private SurfaceHolderCallback surfaceHolderCallback;
    private OnCreatePngListener createPngListener;
    private boolean wasDetached;

    public static boolean lowPerformanceMode = false;

    public interface OnCreatePngListener {
        void onCreated(PngVirtualArray fileArray);

        void onDownloaded();

        void onDeleted(PngVirtualArray fileArray);

        void onImpactValueGot();
    }

    public VirtualImageTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualImageTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup(context);
    }

    static {
        // Runs once per process when the class loads, before any instance is built.
        if (!isEmulator) {
            BaseProc.init();
        }
    }

    private void setup(Context context) {
        initView();
    }

    private void initView() {
        setOpaque(false);
        initRenderers();
    }

    private void initRenderers() {
        // On the emulator no renderer is created and glRenderer stays null. Methods that
        // dereference glRenderer without a check, such as releasePngSurface and startPngSequence,
        // will then throw.
        if (isEmulator) return;
        // Created only on API 21 and above. Without it, createTextureSurface returns null and
        // cartoon layers fail with code 4096.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            engineRenderer = BaseEngineRenderer.getInstance(hashCode(), getContext().getApplicationContext(), false);
        }

        // If no renderer is returned, the method stops, leaving screenSurface unset and no
        // SurfaceTextureListener installed.
        glRenderer = SingleBaseGlRenderer.getInstance(hashCode());
        if (glRenderer == null) {
            return;
        }

        // lowPerformanceMode is a static flag read only here. Changing it affects only renderers
        // built afterwards, for example after a detach and reattach.
        final int frameRate = lowPerformanceMode ? 5 : 15;
        // screenSurface is assigned inside this event and read below when building the
        // SurfaceHolderCallback, so the event has to have completed by then.
        glRenderer.SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                screenSurface = glRenderer.newScreenSurface(frameRate, new BaseGLRenderer.ScreenSurfaceListener() {
                    @Override
                    public void onScreenSurfaceCreated() {

                    }

                    @Override
                    public void onScreenSurfaceChanged(final int width, final int height) {
                        // Stores the new size and the display metrics in deviceInfo before handing
                        // UI work to the main thread.
                        viewWidth = width;
                        viewHeight = height;

                        MTSize size = new MTSize(viewWidth, viewHeight);
                        deviceInfo.width = size.getWidth();
                        deviceInfo.height = size.getHeight();

                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        if (dm != null) {
                            deviceInfo.density = dm.density;
                            deviceInfo.xdpi = dm.xdpi;
                            deviceInfo.ydpi = dm.ydpi;
                        }

                        // Posted so that drawScreen, refreshSurface and the size listener run on
                        // the main thread. refreshSurface can now replay a deferred cartoon start,
                        // because the size is non-zero.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                drawScreen();
                                refreshSurface();
                                if (surfaceChangeListener != null) {
                                    surfaceChangeListener.onSurfaceChanged(width, height);
                                }
                            }
                        });
                        // Refits a running PNG sequence to the new size. It is queued and does
                        // nothing when no PNG surface exists.
                        updatePngViewport();
                    }

                    @Override
                    public void onScreenSurfaceDrawnFirst() {

                    }
                });
                LogManager.getInstance().e("VirtualImageTextureView", "releaseData", 208,
                        "VirtualImageTextureView", "mBaseGlRenderer.initialize = " + screenSurface.toString());
            }
        });
        // Queues an initial transparent draw of the screen surface.
        drawScreen();

        // Links the TextureView's SurfaceTexture lifecycle to the renderer's screen surface.
        surfaceHolderCallback = new SurfaceHolderCallback(glRenderer, screenSurface);
        setSurfaceTextureListener(surfaceHolderCallback);
    }

    /**
     * Returns the existing surface if there is one. Otherwise it sizes a new one: wide gives
     * 1280x1280, and narrow gives 720x1280, or 1280x720 when the view is landscape. For example, a
     * 1080x720 view with flag false gets 1280x720. If init fails or the surface cannot be attached
     * to the screen surface, it is released and null is returned.
     */
    private EngineSurfaceTextureBaseSurface createTextureSurface(boolean flag) {
        if (this.engineRenderer == null || this.glRenderer == null) {
            Log.e("VirtualImageTextureView", "createPositive3DSurfaceTexture() mBaseEngineRenderer = " + this.engineRenderer, new Exception("VirtualImageTextureView"));
            return null;
        }

        if (this.textureSurface != null) return this.textureSurface;

        int width = flag ? 1280 : 720;
        int height = 1280;

        if (!flag && this.viewWidth > this.viewHeight) {
            width = 1280;
            height = 720;
        }

        this.textureSurface = new EngineSurfaceTextureBaseSurface(width, height, this.engineRenderer);

        if (this.textureSurface.init(null, null) < 0) {
            this.textureSurface = null;
        } else {
            // Attaches the texture surface as a render into the screen surface. A null result
            // counts as failure.
            BaseRender result = this.glRenderer.addBaseRender(this.textureSurface, this.glRenderer.getScreenBaseSurface(this.screenSurface), true);
            if (result != null) {
                updateTextureViewport();
                return this.textureSurface;
            }
        }

        if (this.textureSurface != null) {
            this.glRenderer.releaseBaseSurface(this.textureSurface);
            this.textureSurface = null;
        }

        return null;
    }

    /**
     * Releases the surface and returns null when it has no layers. Otherwise it returns the
     * surface unchanged, and a null input returns null.
     */
    private EngineSurfaceTextureBaseSurface releaseIfEmpty(EngineSurfaceTextureBaseSurface surface) {
        if (surface != null && surface.getLayersSize() == 0) {
            this.glRenderer.releaseBaseSurface(surface);
            surface = null;
        }
        return surface;
    }

    /**
     * Called after an ogre layer is destroyed, so the texture surface lives only while it holds
     * layers.
     */
    private void releaseEmptyTextureSurface() {
        if (this.textureSurface != null) {
            this.textureSurface = releaseIfEmpty(this.textureSurface);
        }
    }

    /**
     * Each notify method posts to the main thread, so showListener is called there whether the
     * trigger came from the decode thread or the GL queue.
     */
    private void notifyShowError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (VirtualImageTextureView.this.showListener != null) {
                    VirtualImageTextureView.this.showListener.onShowGiftError(null);
                }
            }
        });
    }

    private void notifyShowStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (showListener != null) {
                    showListener.onShowStart();
                }
            }
        });
    }

    private void notifyShowSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (VirtualImageTextureView.this.showListener != null) {
                    VirtualImageTextureView.this.showListener.onShowSuccessed();
                }
            }
        });
    }

    /**
     * Left empty, because the handler is used only for post() and no messages are sent.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Runs inside releaseAll's synchronous GL event. The PNG surface is released directly here, so
     * the queued releasePngSurface that follows finds it null. releasePngGenerator posts the
     * generator teardown to the main thread.
     */
    private void releaseSurfaces() {
        if (this.textureSurface != null) {
            this.glRenderer.releaseBaseSurface(this.textureSurface);
            this.textureSurface = null;
        }
        if (this.pngListSurface != null) {
            this.glRenderer.releaseBaseSurface(this.pngListSurface);
            this.pngListSurface = null;
        }

        releasePngSurface();

        releasePngGenerator();
    }

    /**
     * A deferred cartoon start takes priority. Otherwise only the existing texture surface's
     * viewport is refit on the GL queue.
     */
    private void refreshSurface() {
        if (this.pendingShow) {
            startCartoonLayer(this.pendingUrl, true, this.pendingFlag, this.giftListener);
        } else if (this.textureSurface != null) {
            this.glRenderer.queueEvent(new Runnable() {
                @Override
                public void run() {
                    updateTextureViewport();
                }
            });
        }
    }

    /**
     * Clears the screen surface to fully transparent black, matching setOpaque(false), then draws
     * it.
     */
    private void drawScreen() {
        this.glRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                BaseSurface surface = glRenderer.getScreenBaseSurface(screenSurface);
                if (surface != null) {
                    surface.setBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f);
                }
                glRenderer.drawScreenBaseSurface(screenSurface);
            }
        });
    }

    /**
     * Fits the PNG surface in FIT mode over the whole view, using the latest viewWidth and
     * viewHeight.
     */
    private void updatePngViewport() {
        this.glRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (pngListSurface == null) return;

                BaseRender.DisplayMode displayMode = BaseRender.DisplayMode.FIT;
                pngListSurface.setViewportOnTarget(glRenderer.getScreenBaseSurface(screenSurface), displayMode, 0, 0, viewWidth, viewHeight);
            }
        });
    }


    /**
     * Runs on the GL queue, from createTextureSurface and from refreshSurface's queued event.
     */
    private void updateTextureViewport() {
        if (this.textureSurface == null) return;

        final BaseSurface targetSurface = this.glRenderer.getScreenBaseSurface(this.screenSurface);
        if (hasCustomViewport) {
            textureSurface.setViewportOnTarget(targetSurface, displayMode, viewportX, viewportY, viewportWidth, viewportHeight);
        } else {
            textureSurface.setViewportOnTarget(targetSurface, displayMode, 0, 0, viewWidth, viewHeight);
        }
    }

    /**
     * Generator teardown goes through the main-thread handler while the surface release goes
     * through the GL queue, so the two are not ordered relative to each other.
     */
    public void releasePngGenerator() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (pngGeneratorCreated.get() && engineRenderer != null) {
                    engineRenderer.destroyPNGGeneratorLayer();
                    pngGeneratorCreated.set(false);
                }
            }
        });
        releasePngSurface();
    }

    /**
     * Returns the elapsedRealtime deadline after which onGetNextPictureUrl reports success.
     */
    public long getExpireTime() {
        return expireTime;
    }

    /**
     * The first call builds cachedArray from pendingArray, and later calls update it in place, so
     * the same object comes back each time. With a null pendingArray, the constructor yields an
     * empty array and updateFrom changes nothing.
     */
    public PngVirtualArray obtainPngArray() {
        if (cachedArray == null) {
            cachedArray = new PngVirtualArray(pendingArray);
        } else {
            cachedArray.updateFrom(pendingArray);
        }
        return cachedArray;
    }

    /**
     * A playlist of animation keys resolved through aniInfoMap, which nextFrameUrl walks frame by
     * frame. Copies share the animations list by reference, so removals and clears made through
     * one copy are seen by the other.
     */
    public static class PngVirtualArray {
        private int currentIndex = 0;

        public List<AniConfigInfo.AnimateBean> animations = null;
        private VirtualAniInfo currentInfo = null;
        public boolean playing = false;
        private String defaultUrl = null;
        public ConcurrentHashMap<String, VirtualAniInfo> aniInfoMap = new ConcurrentHashMap<>();

        public String sourceDir;
        public String sourceName;

        /**
         * aniInfoMap starts empty, so here every source entry takes the put branch and becomes a
         * new VirtualAniInfo. currentInfo keeps the source's object rather than the copy in the
         * map, and currentIndex starts at 0.
         */
        public PngVirtualArray(PngVirtualArray other) {
            if (other == null) return;
            this.animations = other.animations;
            this.currentInfo = other.currentInfo;
            this.playing = other.playing;
            this.defaultUrl = other.defaultUrl;
            this.sourceDir = other.sourceDir;
            this.sourceName = other.sourceName;
            // update exist animation info
            for (Map.Entry<String, VirtualAniInfo> entry : other.aniInfoMap.entrySet()) {
                VirtualAniInfo info = aniInfoMap.get(entry.getKey());
                if (info != null) {
                    info.updateData(entry.getValue());
                } else {
                    aniInfoMap.put(entry.getKey(), new VirtualAniInfo(entry.getValue()));
                }
            }
        }

        private String getDefaultUrl() {
            return this.defaultUrl;
        }

        /**
         * Wraps the index to 0 past the end. A null bean, an empty key, or a key missing from
         * aniInfoMap removes that entry and returns null without advancing, so the next call
         * checks the element that moved into its slot. For example, with [A, B] and only B in the
         * map, the first call removes A and returns null, and the second starts B and moves the
         * index to 1.
         */
        private VirtualAniInfo nextAnimationInfo() {
            if (animations == null || animations.isEmpty()) {
                return null;
            }
            if (currentIndex >= animations.size()) currentIndex = 0;
            AniConfigInfo.AnimateBean animateBean = animations.get(currentIndex);
            if (animateBean == null || TextUtils.isEmpty(animateBean.getKey())) {
                if (currentIndex < animations.size()) {
                    animations.remove(currentIndex);
                }
                return null;
            }
            this.currentInfo = aniInfoMap.get(animateBean.getKey());
            if (this.currentInfo != null) {
                currentIndex++;
                this.currentInfo.start(animateBean.getDuration());
                return this.currentInfo;
            }
            if (currentIndex < animations.size()) {
                animations.remove(currentIndex);
            }
            return null;
        }

        /**
         * Returns defaultUrl when not playing or when the list is empty. Otherwise it takes the
         * current animation's next frame, and when that runs out it advances once and tries the
         * new animation's first frame. If that also fails, defaultUrl is returned for this call.
         */
        public String nextFrameUrl() {
            if (!playing || animations == null || animations.size() == 0) {
                return getDefaultUrl();
            }
            if (currentInfo == null) {
                currentInfo = nextAnimationInfo();
            }
            if (currentInfo == null) {
                return getDefaultUrl();
            }
            String url = currentInfo.getNextFrame();
            if (url == null) {
                currentInfo = nextAnimationInfo();
                url = currentInfo != null ? currentInfo.getNextFrame() : null;
            }
            return url != null ? url : getDefaultUrl();
        }

        /**
         * Stopping clears the map and the animations list. Because that list is shared, the array
         * it was copied from loses its entries too.
         */
        public void setPlaying(boolean playing) {
            this.playing = playing;
            if (!playing) {
                aniInfoMap.clear();
                if (animations != null) {
                    animations.clear();
                }
                currentInfo = null;
                currentIndex = 0;
            }
        }

        /**
         * Unlike the constructor, this copies currentIndex and updates the existing currentInfo in
         * place from the source's currentInfo instead of replacing it. A null currentInfo stays
         * null. Map keys present in the source are updated or added, and other keys are kept.
         */
        public void updateFrom(PngVirtualArray other) {
            if (other == null) {
                return;
            }
            this.animations = other.animations;
            if (this.currentInfo != null) {
                this.currentInfo.updateData(other.currentInfo);
            }
            this.playing = other.playing;
            this.defaultUrl = other.defaultUrl;
            this.sourceDir = other.sourceDir;
            this.sourceName = other.sourceName;
            this.currentIndex = other.currentIndex;
            if (other.aniInfoMap != null) {
                for (Map.Entry<String, VirtualAniInfo> entry : other.aniInfoMap.entrySet()) {
                    VirtualAniInfo info = this.aniInfoMap.get(entry.getKey());
                    if (info != null) {
                        info.updateData(entry.getValue());
                    } else {
                        this.aniInfoMap.put(entry.getKey(), new VirtualAniInfo(entry.getValue()));
                    }
                }
            }
        }
    }

    /**
     * Queued so the release happens on the renderer's thread, after any GL work already queued.
     */
    public void releasePngSurface() {
        glRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (pngListSurface != null) {
                    glRenderer.releaseBaseSurface(pngListSurface);
                    pngListSurface = null;
                }
            }
        });
    }

    /**
     * Pending main-thread posts are dropped first, so no queued listener callback or draw runs
     * after release. Posts made later, such as the one from releasePngGenerator inside
     * releaseSurfaces, are still delivered. The ogre layer destruction is queued before the
     * synchronous release event.
     */
    public void releaseAll() {
        this.handler.removeCallbacksAndMessages(null);
        destroyOgreLayer(false);

        if (this.glRenderer != null) this.glRenderer.SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                if (screenSurface != null) {
                    int ret = glRenderer.releaseScreenSurface(screenSurface);

                    LogManager.getInstance().e("VirtualImageTextureView", "releaseData", 362,
                            "VirtualImageTextureView", "mBaseGlRenderer.releaseScreenSurface = " + screenSurface.toString()
                                    + ",ret = " + ret);
                    screenSurface = null;
                } else {
                    LogManager.getInstance().e("VirtualImageTextureView", "releaseData", 362,
                            "VirtualImageTextureView", "error mBaseGlRenderer.releaseScreenSurface mBottomScreen = null");
                }

                releaseSurfaces();
            }
        });

        // Uses the same hashCode key as initRenderers, which runs again on reattach.
        SingleBaseGlRenderer.releaseInstance(hashCode());

        if (engineRenderer != null) {
            BaseEngineRenderer.releaseInstance(hashCode());
            engineRenderer = null;
        }
    }

    public void setCreatePngListener(OnCreatePngListener listener) {
        this.createPngListener = listener;
    }

    public void setSurfaceChangeListener(OnSurfaceChangeListener listener) {
        this.surfaceChangeListener = listener;
    }

    /**
     * Returns false and reports 4096/-1 to the given listener when the URL is invalid or there is
     * no renderer. With a known size, it queues creation and returns true, and a later failure is
     * reported as 4096/-1 to giftListener. Without a size, it stores the request and returns
     * false. giftListener and pendingFlag are updated in both of the last two cases.
     */
    public boolean startCartoonLayer(final String url, final boolean isFirst, final boolean wide, final IGift3DBaseListener listener) {
        if (!MTUtils.isValidString(url) || this.glRenderer == null) {
            // This failure is sent to the listener passed to this call.
            if (listener != null) {
                listener.onNotify(4096, -1, "");
            }
            return false;
        }
        this.giftListener = listener;
        this.pendingFlag = wide;
        if (this.viewWidth != 0 && this.viewHeight != 0) {
            this.pendingShow = false;
            this.glRenderer.queueEvent(new Runnable() {
                @Override
                public void run() {
                    EngineSurfaceTextureBaseSurface surface = createTextureSurface(wide);
                    if (surface != null) {
                        // The previous layer is destroyed through its own surface before the
                        // replacement is created.
                        if (ogreLayer != null) {
                            ogreLayer.getEngineSurfaceTextureBaseSurface().destroyOgreBaseLayer(ogreLayer);
                            ogreLayer = null;
                        }
                        ogreLayer = surface.createOgreBaseLayer("LAYER_CARTOON", url, new MTOgreBaseListener() {
                            @Override
                            public int onNotify(int what, int arg1, String arg2) {
                                int result = 0;
                                // Two specific codes forward a true or false first flag, with
                                // arg1, to VirtualConfig.onUploadStateChanged. Every code is then
                                // passed on to giftListener, whose result is returned, or 0 when
                                // none is set.
                                if (what == 77824) {
                                    VirtualConfig.onUploadStateChanged(true, false, arg1);
                                } else if (what == 77825) {
                                    VirtualConfig.onUploadStateChanged(false, false, arg1);
                                }
                                if (giftListener != null) {
                                    result = giftListener.onNotify(what, arg1, arg2);
                                }
                                return result;
                            }

                            @Override
                            public String onRequireMessage(String s, int i) {
                                // The two interfaces take their arguments in opposite order, so
                                // (s, i) is passed on as (i, s).
                                return giftListener != null ? giftListener.onRequireMessage(i, s) : "";
                            }
                        });

                        // A null layer from createOgreBaseLayer is reported the same way as a
                        // missing surface.
                        if (ogreLayer == null && giftListener != null) {
                            giftListener.onNotify(4096, -1, "");
                        }
                    } else {
                        if (giftListener != null) {
                            giftListener.onNotify(4096, -1, "");
                        }
                    }
                }

            });
            return true;
        }
        this.pendingShow = true;
        this.pendingUrl = url;

        return false;
    }

    /**
     * Replaces any existing PNG surface with a new 15 fps one of the given size. It must attach to
     * both the screen surface and the local base surface. On success it is fit to the view and the
     * show start is posted. On failure it is released and the error path receives ret, or -1 when
     * an attach failed.
     */
    public void startPngSequence(final int width, final int height, PngVirtualArray array, long expireTime) {
        this.pendingArray = array;
        this.expireTime = expireTime;
        this.glRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (pngListSurface != null) {
                    glRenderer.releaseBaseSurface(pngListSurface);
                    pngListSurface = null;
                }

                pngListSurface = new PNGList2BaseSurface();
                int ret = pngListSurface.init(width, height, 15, pngListListener);
                if (ret >= 0) {
                    BaseRender render1 = glRenderer.addBaseRender(pngListSurface, glRenderer.getScreenBaseSurface(screenSurface), true);
                    // The second attach is tried only when the first succeeded, so a failure after
                    // the first leaves the surface to be released below.
                    BaseRender render2 = render1 != null ? glRenderer.addBaseRender(pngListSurface, glRenderer.getLocalBaseSurface(), true) : null;
                    if (render1 == null || render2 == null) {
                        ret = -1;
                    } else {
                        BaseRender.DisplayMode displayMode = BaseRender.DisplayMode.FIT;
                        pngListSurface.setViewportOnTarget(glRenderer.getScreenBaseSurface(screenSurface), displayMode, 0, 0, viewWidth, viewHeight);

                        notifyShowStart();
                        return;
                    }
                }

                if (pngListSurface != null) {
                    glRenderer.releaseBaseSurface(pngListSurface);
                    pngListSurface = null;
                }
                pngListListener.onPicturesStateChanged(-1, ret);
            }
        });
    }


    /**
     * notifyRemove sends notifyCode only when a layer existed. The texture surface is checked for
     * emptiness either way.
     */
    public void destroyOgreLayer(final boolean notifyRemove) {
        if (this.glRenderer == null) {
            return;
        }
        this.glRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (ogreLayer != null) {
                    ogreLayer.getEngineSurfaceTextureBaseSurface().destroyOgreBaseLayer(ogreLayer);
                    ogreLayer = null;

                    if (notifyRemove && giftListener != null) {
                        giftListener.onNotify(notifyCode, -1, "");
                    }
                }
                releaseEmptyTextureSurface();
            }
        });
    }

    /**
     * Holds the same monitor as onGetNextPictureUrl, so the frame reader sees either the old array
     * or the new one, never a change halfway through. Passing null stops cachedArray, which clears
     * the animations list it shares.
     */
    public synchronized void setPendingArray(final PngVirtualArray array, long expireTime) {
        if (array == null && cachedArray != null) {
            cachedArray.setPlaying(false);
        }
        this.pendingArray = array;
        this.expireTime = expireTime;
    }

    /**
     * Renderers are rebuilt only after an earlier detach, because the constructor already built
     * them for the first attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (wasDetached) {
            initRenderers();
        }
        wasDetached = false;
    }

    /**
     * Releases before calling super and marks the view so that the next attach rebuilds the
     * renderers.
     */
    @Override
    protected void onDetachedFromWindow() {
        releaseAll();
        wasDetached = true;
        super.onDetachedFromWindow();
    }

}
