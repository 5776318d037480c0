/*
 * Keeps one shared MTOgreRender engine alive for as long as any caller holds it, and passes layer,
 * window and render calls through to it. getInstance builds and initializes the engine on first
 * use and records each caller's width as a key. releaseInstance removes that key and tears the
 * engine down once no keys remain. Most engine calls run under mRenderLock and return -1 or null
 * when no engine exists. Listeners added with addListener receive engine notifications through a
 * fan-out listener installed in init. A separate offscreen path builds a surface, render window
 * and cartoon layer, then steps through a list of LayerCommands as notifications arrive, reporting
 * progress to the caller's listener.
 */
package com.bribenor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.welsatix.ogre.MTOgreARPacketLayer;
import com.welsatix.ogre.MTOgreCartoonLayer;
import com.welsatix.ogre.MTOgreDoodleLayer;
import com.welsatix.ogre.MTOgreEntityLayer;
import com.welsatix.ogre.MTOgreGestureLayer;
import com.welsatix.ogre.MTOgreGiftCubeMapLayer;
import com.welsatix.ogre.MTOgreGiftSkeletalAnimeLayer;
import com.welsatix.ogre.MTOgreGiftVoxLayer;
import com.welsatix.ogre.MTOgreIBBallLayer;
import com.welsatix.ogre.MTOgreInteractionLayer;
import com.welsatix.ogre.MTOgrePhysicLayer;
import com.welsatix.ogre.MTOgreRadarPacketLayer;
import com.welsatix.ogre.MTOgreRender;
import com.welsatix.ogre.MTOgreRenderWindow;
import com.welsatix.ogre.MTOgreXtraLayer;
import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreDefaultInfo;
import com.welsatix.utils.MTSize;
import com.welsatix.view.MTSurfaceTextureEx;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

import org.cocos2dx.lib.MTMotionInfo;

public class BaseEngineRenderer {
    /**
     * One step of a generator run: sent to the cartoon layer as role, id, root and JSON, and kept
     * active for commandDuration; setCommand rejects an entry whose duration is zero or less.
     */
    public static class LayerCommand {
        public String roleName;
        public int commandId;
        public String m_root;
        public String commandJson;
        public float commandDuration;

        /**
         * The short form leaves m_root as an empty string rather than null.
         */
        public LayerCommand(String roleNameIn, int commandIdIn, String commandJsonIn, float commandDurationIn) {
            roleName = roleNameIn;
            commandId = commandIdIn;
            m_root = "";
            commandJson = commandJsonIn;
            commandDuration = commandDurationIn;
        }

        public LayerCommand(String roleNameIn, int commandIdIn, String root, String commandJsonIn, float commandDurationIn) {
            roleName = roleNameIn;
            commandId = commandIdIn;
            m_root = root;
            commandJson = commandJsonIn;
            commandDuration = commandDurationIn;
        }
    }
    private static final String TAG = "BaseRender.BaseEngineRenderer";

    private static BaseEngineRenderer mInstance = null;
    /**
     * Set from the config in createPNGGeneratorLayer and added to a command's elapsed time on each
     * progress notification; zero switches command timing to a real-time timer instead.
     */
    private float mFrameGap;

    /**
     * The width becomes a string key in mWindowsSet, so two callers with the same width share one
     * key. If init fails, the half-built engine is released, no key is recorded and null is
     * returned; the next call tries again.
     */
    public static synchronized BaseEngineRenderer getInstance(int width, Context context, boolean waitIn){
        if(mInstance == null){
            mInstance = new BaseEngineRenderer();
            if(mInstance.init(context, waitIn) < 0){
                mInstance.release();
                mInstance = null;
            }
            else {
                mInstance.mWindowsSet.add(String.valueOf(width));
            }
        }
        else{
            mInstance.mWindowsSet.add(String.valueOf(width));
        }

        return mInstance;
    }
    /**
     * Tears down only when the key was present and the set is then empty; an unknown width does
     * nothing. Example: widths 720 and 1080 held, release 720 keeps the engine, release 1080 then
     * frees it.
     */
    public static synchronized void releaseInstance(int width){
        if(mInstance != null){
            if(mInstance.mWindowsSet.remove(String.valueOf(width)) && mInstance.mWindowsSet.isEmpty()){
                mInstance.release();
                mInstance = null;
            }

        }
    }

    /**
     * Reference keys, one per distinct width handed to getInstance.
     */
    private Set<String> mWindowsSet = new HashSet<>();

    private BaseEngineRenderer() {}

    /**
     * Guards calls into the engine and every mPNGGenerator field. It is reentrant, so
     * createPNGGeneratorLayer can call the locked helpers while already holding it.
     */
    private final Object mRenderLock = new Object();
    private MTOgreRenderWindow mPNGGeneratorWindow;
    private MTSurfaceTextureEx mPNGGeneratorSurface;
    private SurfaceTexture mPNGGeneratorSurfaceTexture;
    private MTOgreBaseLayer mPNGGeneratorLayer;

    private MTOgreRender mOgreRender = null;
    public MTOgreRender getOgreRender() { return mOgreRender; }

    private final Object mListenerLock = new Object();
    /**
     * Listeners in registration order; the order decides whose answer wins in onRequireMessage.
     */
    private ArrayList<MTOgreBaseListener> mOgreBaseListenerQueue = new ArrayList<>();


    /**
     * This method and the window helpers below return the engine's own result, or -1 (null for
     * createRenderWindow) when no engine exists.
     */
    public int pauseRender() {
        synchronized (mRenderLock) {
            if (mOgreRender != null)
                return mOgreRender.pauseRender();
            return -1;
        }
    }

    public int resumeRender() {
        synchronized (mRenderLock) {
            if (mOgreRender != null)
                return mOgreRender.resumeRender();
            return -1;
        }
    }

    public int enableRenderWindow(MTSurfaceTextureEx g) {
        synchronized (mRenderLock) {
            if (mOgreRender != null)
                return mOgreRender.enableRenderWindow(g);
            return -1;
        }
    }

    public int disableRenderWindow(MTSurfaceTextureEx g) {
        synchronized (mRenderLock) {
            if (mOgreRender != null)
                return mOgreRender.disableRenderWindow(g);
            return -1;
        }
    }

    public MTOgreRenderWindow createRenderWindow(MTSurfaceTextureEx g) {
        synchronized (mRenderLock) {
            if (mOgreRender != null)
                return mOgreRender.createRenderWindow(g);
            return null;
        }
    }

    public void destroyRenderWindow(MTOgreRenderWindow w) {
        synchronized (mRenderLock) {
            if (mOgreRender != null)
                mOgreRender.destroyRenderWindow(w);
        }
    }

    /**
     * Only constructs the layer; it still needs initOgreBaseLayer before use. An unknown style is
     * logged and yields null. The style must not be null, since a switch on a null String throws.
     * Runs without mRenderLock.
     */
    public MTOgreBaseLayer newOgreBaseLayer(String layerStyle) {
        if (mOgreRender == null) {
            LogDebug.e(TAG, "newOgreBaseLayer() error! (mOgreRender == null)");
            return null;
        }

        MTOgreBaseLayer layer = null;
        switch (layerStyle) {
            case "LAYER_CARTOON":
                layer = new MTOgreCartoonLayer(mOgreRender);
                break;
            case "LAYER_DOODLE":
                layer = new MTOgreDoodleLayer(mOgreRender);
                break;
            case "LAYER_ENTITY":
                layer = new MTOgreEntityLayer(mOgreRender);
                break;
            case "LAYER_GESTURE":
                layer = new MTOgreGestureLayer(mOgreRender);
                break;
            case "LAYER_GIFT_VOX":
                layer = new MTOgreGiftVoxLayer(mOgreRender);
                break;
            case "LAYER_GIFT_XTRA":
                layer = new MTOgreXtraLayer(mOgreRender);
                break;
            case "LAYER_GIFT_CUBEMAP":
                layer = new MTOgreGiftCubeMapLayer(mOgreRender);
                break;
            case "LAYER_GIFT_SKELETAL_ANIME":
                layer = new MTOgreGiftSkeletalAnimeLayer(mOgreRender);
                break;
            case "LAYER_ARPACKET":
                layer = new MTOgreARPacketLayer(mOgreRender);
                break;
            case "LAYER_RADARPACKET":
                layer = new MTOgreRadarPacketLayer(mOgreRender);
                break;
            case "LAYER_GIFT_IBBALL":
                layer = new MTOgreIBBallLayer(mOgreRender);
                break;
            case "LAYER_PHYSIC":
                layer = new MTOgrePhysicLayer(mOgreRender);
                break;
            case "LAYER_INTERACTION":
                layer = new MTOgreInteractionLayer(mOgreRender);
                break;
            default:
                LogDebug.e(TAG, "newOgreBaseLayer() error! layerStyle = " + layerStyle);
                break;
        }
        return layer;
    }

    /**
     * Any nonzero result from layer.init becomes -1, and the layer is stopped and released here,
     * so a caller must not release it again after a failure.
     */
    public int initOgreBaseLayer(MTOgreBaseLayer layer,
                                 String layerConfig,
                                 MTOgreRenderWindow rw,
                                 MTOgreBaseListener listener) {
        if (layer == null ||
                layerConfig == null ||
                rw == null) {
            LogDebug.e(TAG, "initOgreBaseLayer() error! (layer == null || config == null || window == null)");
            return -1;
        }

        synchronized (mRenderLock) {
            int rc = layer.init(layerConfig, rw, listener);
            if (rc != 0) {
                layer.stop();
                layer.release();
                return -1;
            }
        }

        return 0;
    }

    public void removeListener(MTOgreBaseListener listener) {
        synchronized (mListenerLock) {
            if (listener == null) return;
            mOgreBaseListenerQueue.remove(listener);
        }
    }

    /**
     * Removing first moves an already registered listener to the end instead of adding it twice.
     */
    public void addListener(MTOgreBaseListener listener) {
        synchronized (mListenerLock) {
            if (listener == null) return;

            mOgreBaseListenerQueue.remove(listener);
            mOgreBaseListenerQueue.add(listener);
        }
    }

    /**
     * Returns null on either failure; a layer that fails init has already been released.
     */
    public MTOgreBaseLayer createOgreBaseLayer(String layerStyle,
                                               String layerConfig,
                                               MTOgreRenderWindow rw,
                                               MTOgreBaseListener listener) {
        MTOgreBaseLayer layer = newOgreBaseLayer(layerStyle);
        if (layer == null) {
            return null;
        }

        int rc = initOgreBaseLayer(layer, layerConfig, rw, listener);
        if (rc < 0) {
            return null;
        }

        return layer;
    }

    /**
     * Null is ignored; stop comes before release, as in the init failure path.
     */
    public void destroyOgreBaseLayer(MTOgreBaseLayer layer) {
        if (layer == null) {
            return;
        }

        synchronized (mRenderLock) {
            layer.stop();
            layer.release();
        }
    }

    /**
     * Returns -1 if there is no context or an engine already exists. The flag is passed as-is to
     * initRender.
     */
    private int init(Context context, boolean paused) {
        if (context == null || mOgreRender != null) {
            LogDebug.e(TAG, "init() error! (context == null || mOgreRender != null)");
            return -1;
        }

        mOgreRender = new MTOgreRender(context);

        if (mOgreRender.initRender(paused) != 0) {
            mOgreRender = null;
            return -1;
        }

        // Fan-out listener: the engine sees a single listener, which relays to the queue under
        // mListenerLock.
        mOgreRender.setOgreRenderListener(
            new MTOgreBaseListener(){
                @Override
                public int onNotify(int notificationType, int oper, String errString) {
                    synchronized (mListenerLock) {
                        for (MTOgreBaseListener listener : mOgreBaseListenerQueue) {
                            if (listener != null) {
                                listener.onNotify(notificationType, oper, errString);
                            }
                        }
                        return 0;
                    }
                }

                @Override
                public String onRequireMessage(String type, int oper) {
                    String res = "";
                    synchronized (mListenerLock) {
                        for (MTOgreBaseListener listener : mOgreBaseListenerQueue) {
                            if (listener != null) {
                                res = listener.onRequireMessage(type, oper);
                                if (res != null && !res.isEmpty()) {
                                    break;
                                }
                            }
                        }
                        return res;
                    }
                }
            }
        );

        String name = "";
        // A 1x1 throwaway surface is used for a synchronous render call. The returned window is
        // destroyed at once and both surfaces released, so init leaves no window behind.
        final SurfaceTexture t = new SurfaceTexture(0);
        final MTSurfaceTextureEx st = new MTSurfaceTextureEx(t);
        st.setDefaultBufferSize(1, 1);

        MTOgreRenderWindow rw = mOgreRender.runSyncRender(name, st);

        mOgreRender.destroyRenderWindow(rw);
        st.release();
        t.release();

        return 0;
    }

    /**
     * The generator is destroyed first, while mOgreRender is still set; destroyRenderWindow does
     * nothing once the engine is null. The listener is detached before the engine is released.
     */
    private void release() {
        destroyPNGGeneratorLayer();
        if (mOgreRender != null) {
            mOgreRender.stopRender();
            mOgreRender.setOgreRenderListener(null);
            mOgreRender.release();
            mOgreRender = null;
        }
        mOgreBaseListenerQueue.clear();
    }

    /**
     * Returns false when no engine exists; runs without mRenderLock.
     */
    public boolean onTouchEvent(MotionEvent event, MTMotionInfo mtInfo, MTSize windowSize, MTSize videoSize) {
        return mOgreRender != null && mOgreRender.onTouchEvent(event, mtInfo, windowSize, videoSize);
    }

    /**
     * Ignored silently when no engine exists.
     */
    public void setStatListen(MTOgreRender.MTOgreRenderStatListen statListen) {
        synchronized (mRenderLock) {
            if(mOgreRender != null) {
                mOgreRender.setStatListen(statListen);
            }
        }
    }

    /**
     * Only one generator layer can exist at a time; a second call fails until
     * destroyPNGGeneratorLayer runs. Config must contain a thumbnail section with a non-empty path
     * and prefix, and the style must be "LAYER_CARTOON".
     */
    public int createPNGGeneratorLayer(String layerStyle,
                                       String layerConfig,
                                       final ArrayList<LayerCommand> commands,
                                       int width,
                                       int height,
                                       final MTOgreBaseListener pngGeneratorListener) {
        // Arguments are checked before taking the lock. A null command list is accepted here; the
        // run then stops as soon as the first command is requested.
        if (layerStyle == null ||
                layerConfig == null ||
                width <= 0 || height <= 0 ||
                pngGeneratorListener == null) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! (layerStyle == null || config == null " +
                    "|| width <= 0 || height <= 0 || listener == null)");
            return -1;
        }
        LogDebug.i(TAG, "createPNGGeneratorLayer, config: " + layerConfig);
        // Check layerConfig.
        final MTOgreDefaultInfo info = MTOgreDefaultInfo.deserialInfo(layerConfig);
        if (info == null) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! invalid config!");
            return -1;
        }
        MTOgreDefaultInfo.MTThumbnailSeq seq = info.getThumbnail();
        if (seq == null) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! the config doesn't contain \"thumbnail\"!");
            return -1;
        }
        // Only an empty path is rejected here; a null path passes this check. The prefix check
        // works the same way.
        if ("".equals(seq.getThumbnailPath())) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! the config doesn't contain \"thumbnailPath\"!");
            return -1;
        }
        if ("".equals(seq.getThumbnailPrefix())) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! the config doesn't contain \"thumbnailPrefix\"!");
            return -1;
        }

        // Fails if the engine is gone or a generator already exists.
        synchronized (mRenderLock) {
            if (mOgreRender == null || mPNGGeneratorLayer != null) {
                LogDebug.e(TAG, "createPNGGeneratorLayer() error! (mOgreRender == null || mPNGGeneratorLayer != null)");
                return -1;
            }

            // Stored before the layer starts, because the listener reads it on every progress
            // notification.
            mFrameGap = info.getFrameGap();

            // Reused if still present; after destroyPNGGeneratorLayer both are null, so a fresh
            // call creates them.
            if (mPNGGeneratorSurfaceTexture == null) {
                mPNGGeneratorSurfaceTexture = new SurfaceTexture(0);
            }
            if (mPNGGeneratorSurface == null) {
                mPNGGeneratorSurface = new MTSurfaceTextureEx(mPNGGeneratorSurfaceTexture);
            }

            // The offscreen buffer takes the requested size, e.g. 512x512 for 512x512 frames.
            mPNGGeneratorSurface.setDefaultBufferSize(width, height);

            // A loop that runs once, so each failure can break to the single cleanup after it.
            do {
                if (mPNGGeneratorWindow == null) {
                    mPNGGeneratorWindow = createRenderWindow(mPNGGeneratorSurface);
                    if (mPNGGeneratorWindow == null) {
                        LogDebug.e(TAG, "createPNGGeneratorLayer() error! createRenderWindow() error!");
                        break;
                    }
                }

                mPNGGeneratorLayer = newOgreBaseLayer(layerStyle);
                // Only the cartoon layer takes the role commands below.
                if (!(mPNGGeneratorLayer instanceof MTOgreCartoonLayer)) {
                    LogDebug.e(TAG, "createPNGGeneratorLayer() error! newOgreBaseLayer() error or not LAYER_CARTOON!");
                    break;
                }

                // The listener below drives the command sequence: start notifications issue
                // commands, progress notifications time them, and stop notifications end the run.
                if (initOgreBaseLayer(mPNGGeneratorLayer, layerConfig, mPNGGeneratorWindow, new MTOgreBaseListener() {
                    // STATE_ACTION means mPNGGeneratorLayer has started a command.
                    final static int STATE_ACTION = 0;
                    // STATE_IDLE means mPNGGeneratorLayer has stoped a command.
                    final static int STATE_IDLE = 1;
                    // STATE_STOPED means mPNGGeneratorLayer will be stoped because of the animation is over.
                    final static int STATE_STOPED = 2;

                    // The caller's list and listener, captured for the life of the layer.
                    ArrayList<LayerCommand> mCommands = commands;
                    LayerCommand mCommand;
                    MTOgreBaseListener mlistener = pngGeneratorListener;

                    // Index of the next command to issue; it only grows.
                    private int mIndex = 0;

                    // Starts stopped, so progress is ignored until a start notification arrives.
                    private int mState = STATE_STOPED;

                    // How many time the current command has run(s).
                    private float mCurrentCommandDuration = 0.0f;

                    // Returns -1 when the list is null or used up, or the entry is null or has no
                    // positive duration; otherwise it sends the command and advances. Example:
                    // with two commands, the first call sends index 0, the next sends index 1, and
                    // a third returns -1, which ends the run.
                    private int setCommand() {
                        if (mCommands == null) return -1;
                        if (mIndex >= mCommands.size()) return -1;

                        mCommand = mCommands.get(mIndex);
                        if (mCommand == null || mCommand.commandDuration <= 0.0f) {
                            return -1;
                        }
                        ((MTOgreCartoonLayer)mPNGGeneratorLayer).command(mCommand.roleName,mCommand.commandId, mCommand.m_root, mCommand.commandJson);
                        // Without a frame gap the command ends after its duration in real time.
                        if (mFrameGap == 0.0f) {
                                    // The timer locks the listener itself, the same monitor as the
                                    // synchronized onNotify, so its state change cannot interleave
                                    // with a notification. It only moves ACTION to IDLE, leaving a
                                    // stopped run alone, and cancels itself after one run.
                                    // Example: duration 1.5 gives a 1500 ms delay. The next
                                    // command is then issued on the following progress
                                    // notification.
                                    final Object stateLock = this;
                                    final ShadowTimer timer = new ShadowTimer("\u200bcom.bribenor.BaseEngineRenderer$2");
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            synchronized (stateLock) {
                                                if (mState == STATE_ACTION) mState = STATE_IDLE;
                                            }
                                            timer.cancel();
                                        }
                                    }, (long) (mCommand.commandDuration * 1000.0f));
                        }

                        // Advanced only after the command was actually sent.
                        mIndex++;

                        return 0;
                    }

                    @Override
                    public synchronized int onNotify(int notificationType, int oper, String errString) {
                        LogDebug.i(TAG, "PNGGeneratorLayer::onNotify(id: " + notificationType + ", value: " + oper + ", desc: " + errString + ")");
                        switch (notificationType) {
                            case 4096:
                                // Passed to the caller unchanged.
                                mlistener.onNotify(4096, oper, errString);
                                break;
                            case 16532:
                            case 16580:
                                // Both stop codes stop the run, and the caller always sees them as
                                // 16580.
                                mState = STATE_STOPED;
                                mlistener.onNotify(16580, oper, errString);
                                break;
                            case 16531:
                            case 16579:
                                // Both start codes begin issuing commands; with none available, a
                                // synthetic 16580 stops the run and tells the caller.
                                mState = STATE_ACTION;
                                if (setCommand() < 0) onNotify(16580, 0, "NULL");
                                break;
                            case 8:
                                // Forward the progress while a command is running.
                                if (mState != STATE_STOPED && oper != 0) {
                                    mlistener.onNotify(notificationType, oper, errString);
                                    if ((mCurrentCommandDuration += mFrameGap) >= mCommand.commandDuration) {
                                        // This command has runned over, inform the caller and setCommand()
                                        // to setCommand the next command.
                                        mState = STATE_IDLE;
                                        mCurrentCommandDuration = 0.0f;
                                    }
                                }
                                // Reached from the frame count or the timer. mCommand is still the
                                // finished command, so the caller gets its id and JSON in 16584
                                // before the next one is issued.
                                if (mState == STATE_IDLE) {
                                    mlistener.onNotify(16584, mCommand.commandId, mCommand.commandJson);
                                    mState = STATE_ACTION;
                                    if (setCommand() < 0) onNotify(16580, 0, "NULL");
                                }
                                break;
                            default:
                                break;
                        }
                        return 0;
                    }

                    @Override
                    public String onRequireMessage(String type, int oper) {
                        // Passed straight to the caller's listener, outside the listener's
                        // monitor.
                        return mlistener.onRequireMessage(type, oper);
                    }
                }) < 0) {
                    // initOgreBaseLayer() has already released the layer.
                    mPNGGeneratorLayer = null;
                    LogDebug.e(TAG, "createPNGGeneratorLayer() error! initOgreBaseLayer() error!");
                    break;
                }

                // On success the surface, window and layer stay in the fields until
                // destroyPNGGeneratorLayer.
                return 0;
            } while (false);

            // Frees whatever was built before the failure. A layer that failed init was already
            // nulled, so it is not released twice; a non-cartoon layer is stopped and released
            // here.
            destroyPNGGeneratorLayer();

            return -1;
        }
    }

    /**
     * Frees the parts in reverse order of creation and nulls each field, so repeat calls do
     * nothing. The window is destroyed only while the engine exists.
     */
    public void destroyPNGGeneratorLayer() {
        synchronized (mRenderLock) {
            if (mPNGGeneratorLayer != null) {
                destroyOgreBaseLayer(mPNGGeneratorLayer);
                mPNGGeneratorLayer = null;
            }

            if (mPNGGeneratorWindow != null) {
                destroyRenderWindow(mPNGGeneratorWindow);
                mPNGGeneratorWindow = null;
            }

            if (mPNGGeneratorSurface != null) {
                mPNGGeneratorSurface.release();
                mPNGGeneratorSurface = null;
            }

            if (mPNGGeneratorSurfaceTexture != null) {
                mPNGGeneratorSurfaceTexture.release();
                mPNGGeneratorSurfaceTexture = null;
            }
        }
    }
}
