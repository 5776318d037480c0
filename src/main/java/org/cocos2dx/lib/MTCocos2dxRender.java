/*
 * Drives a Cocos2d-x renderer that draws one or more game layers into EGL window surfaces built
 * over input surface textures created here. Public methods run on the caller's thread, update
 * m_RunState, and hand the real work to private onHandle* methods through the inherited
 * runSyncTask or queueEvent. The expected order is initRender, then createInputSurfaceTexture and
 * runGames, with pauseRender and resumeRender in between, and stopRender last. Frames come from a
 * periodic executor task that posts MSG_DRAW_FRAME or, in sync mode, only from drawFrame. Touch
 * and key input is mapped into engine coordinates and queued to the renderer, and an inner
 * listener relays renderer callbacks to a weakly held client listener.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.welsatix.face.MTFaceInfo;
import com.welsatix.glesutils.MTGLESManager;
import com.welsatix.glesutils.WindowSurface;
import com.welsatix.thread.MTExecutor;
import com.welsatix.thread.MTThreadHandler;
import com.welsatix.utils.MTArea;
import com.welsatix.utils.MTAreaF;
import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTRunState;
import com.welsatix.utils.MTSize;
import com.welsatix.utils.MTStringUtils;
import com.welsatix.utils.MTSystemInfo;
import com.welsatix.utils.MTUtils;
import com.welsatix.view.MTSurfaceTextureEx;
import com.nativecore.utils.LogDebug;
import com.utils.base.SScaleProc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MTCocos2dxRender extends MTThreadHandler implements MTThreadHandler.HandleMessageListener {
	private static final String TAG = "MTCocos2dxRender";

	public static final Object mMTCocosLockObj = new Object();
	/**
	 * Frame period handed to mExecutor.setTaskPeriod; setAnimationInterval stores seconds times
	 * 10^9 here, so 0.5f becomes 500000000.
	 */
	private static long sAnimationInterval = 33333333L;

    /**
     * Only MSG_DRAW_FRAME is handled in onHandleMessage; any other code reaches its default branch
     * and is only logged.
     */
    private static final int MSG_NONE = 0;
    private static final int MSG_INIT_RENDER = 1;
    private static final int MSG_STOP_RENDER = 2;
    private static final int MSG_RUN_GAMES = 3;
    private static final int MSG_STOP_GAMES = 4;
    private static final int MSG_PAUSE_GAMES = 5;
    private static final int MSG_RESUME_GAMES = 6;
    private static final int MSG_DRAW_FRAME = 7;
    private static final int MSG_RENDER_SCRIPT = 8;

	/**
	 * Held weakly so this object does not keep the context alive; initRender fails with -16 once
	 * it has been collected.
	 */
	private WeakReference<Context> mWeakContext;

	private MTExecutor mExecutor;
	/**
	 * Volatile because the executor's periodic task reads it to post draw messages, while
	 * initRender sets it on the caller's thread.
	 */
	private volatile Handler mHandler;

	/**
	 * m_RunState tracks the renderer and m_GamesRunState the game; both are tested through
	 * MTRunState and written both by caller-side methods and by tasks and callbacks.
	 */
	private int m_RunState = 0;
	private int m_GamesRunState = 0;

	private Object mLockObj = new Object();

	/**
	 * When true no periodic draw task is scheduled, so frames are drawn only through drawFrame.
	 */
	private boolean mIsSync = false;
    private boolean mIsLoadLibraryOk = false;

    private Object mWindow; //可以为SurfaceTexture Surface
	/**
	 * Every input texture made by onHandleCreateSurfaceTexture; getPackedTextures reports from it
	 * and onHandleStopRender releases each entry and sets the field to null.
	 */
	private ArrayList<MTSurfaceTextureEx> mSurfaceTextureList = new ArrayList<MTSurfaceTextureEx>();
	/**
	 * One EGL window surface per texture passed to runGames or resumeRender; null whenever no game
	 * surfaces exist.
	 */
	private ArrayList<WindowSurface> mEglWindowSurfaceList;

    private Cocos2dxRenderer mCocos2dxRenderer;

    /**
     * Counts successful onHandleRunGames calls; the shown code only logs it.
     */
    private int mGamesIndex = 0;

	/**
	 * Set in initRender and resized by onHandleSurfaceChange; mResolutionSize is taken from it
	 * once in initRender.
	 */
	private MTArea mEngineRegion;
	private MTSize mResolutionSize;

	/**
	 * Running layer counter for onHandleDrawFrame, reduced modulo the surface count and reset to 0
	 * on run and resume.
	 */
	private int mEglWindowSurfaceIndex = 0;

    private MTGLESManager mGLESManager;
    /**
     * Hand-off slot: the create task stores the new texture here and createInputSurfaceTexture
     * takes and clears it.
     */
    private MTSurfaceTextureEx mTempSurfaceTexture;
    /**
     * Mode passed to SScaleProc.s_sceen_img_scale in computeMapXY; changed by setScaleMode.
     */
    private int m_scale_mode = 2;

    /**
     * Given to the renderer in onHandleInitRender; relays callbacks to mWeakListener and
     * mListenerList.
     */
    private MTCocos2dxRenderListenerEx mCocos2dxRenderListener = new MTCocos2dxRenderListenerEx();
    /**
     * Primary client listener, held weakly; its return values are what the renderer's callbacks
     * receive.
     */
    private WeakReference<MTCocos2dxRenderListener> mWeakListener = null;
	/**
	 * Extra listeners that receive only run-status notifications; guarded by their own monitor and
	 * emptied by onHandleStopGames.
	 */
	private ArrayList<MTCocos2dxRenderListener> mListenerList = new ArrayList<MTCocos2dxRenderListener>();

	/**
	 * Layer count, layer entries and startup script filled by loadGameConfig and loadStartupScript
	 * and reset by onHandleStopGames.
	 */
	private int m_LayerCount = 0;
	private ArrayList<MTCocos2dxLayerInfo> mLayerInfoList = new ArrayList<MTCocos2dxLayerInfo>();
	private String mStartupScript;
    /**
     * Wraps the call in a JSON object and passes its text with flags to the native side, returning
     * the native result, -19 for an invalid method name, or -16 if building the JSON fails. errmsg
     * and params are added only when valid, and params goes in as a string value, so
     * callCommonProc("a", 0, null, "p", 0) sends {"method":"a","errcode":0,"params":"p"}.
     */
    public static int callCommonProc(final String methodName, int errcode, String errmsg, String params, int flags) {
        if (!MTUtils.isValidString(methodName)) {
            return -19;
        }

        String strCompleteParams = null;
        final JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("method", methodName);
            dataJSON.put("errcode", errcode);
            if (MTUtils.isValidString(errmsg)) {
                dataJSON.put("errmsg", errmsg);
            }
            if (MTUtils.isValidString(params)) {
                dataJSON.put("params", params);
            }

            strCompleteParams = dataJSON.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return -16;
        }

        return Cocos2dxRenderer.callNativeCommonProc(strCompleteParams, flags);
    }
    /**
     * Only keeps the context; nothing starts until initRender.
     */
    public MTCocos2dxRender(Context context) {
		this.mWeakContext = new WeakReference<Context>(context);
	}
	/**
	 * Class-wide counters shared by every instance; getGameIndex and getLayerIndex return 0, 1, 2
	 * and so on, and being static synchronized they share the class lock, so two concurrent
	 * callers do not get the same value.
	 */
	private static int mGameIndex = 0;
	private static int mLayerIndex = 0;
    public synchronized static int getGameIndex() {
        return mGameIndex++;
    }
    public synchronized static int getLayerIndex() {
        return mLayerIndex++;
    }
	/**
	 * Sizes the texture's buffer to the engine region, wraps it in a Surface and then an EGL
	 * window surface on mGLESManager's core, and makes that surface current. Returns null when the
	 * texture is null.
	 */
	private WindowSurface creatEglSurface(SurfaceTexture surfaceTexture) {
		if (surfaceTexture == null) {
			MTLog.e(TAG, "creatEglSurface aready surface texture");
			return null;
		}

        MTLog.i(TAG, "creatEglSurface entry");
        surfaceTexture.setDefaultBufferSize(mEngineRegion.getWidth(), mEngineRegion.getHeight());
		Surface surface = new Surface(surfaceTexture);
		WindowSurface windowSurface = new WindowSurface(mGLESManager.getEglCore(), surface, true);
		windowSurface.makeCurrent();

		return windowSurface;
	}

	/**
	 * All or nothing: a null texture stops the loop, surfaces already built are released and null
	 * is returned. A null list gives null and an empty list an empty list; since each creation
	 * makes its surface current, the last one is current on success.
	 */
	private ArrayList<WindowSurface> creatEglSurfaceList(ArrayList<MTSurfaceTextureEx> surfaceTextureList) {
		if (surfaceTextureList == null) {
			return null;
		}

		ArrayList<WindowSurface> windowSurfaceList = new ArrayList<WindowSurface>();

		for (int i = 0; i < surfaceTextureList.size(); i++) {
			WindowSurface windowSurface = creatEglSurface(surfaceTextureList.get(i).getSurfaceTexture());
			if (windowSurface == null) {
				MTLog.e(TAG, "creatEglSurfaceList create surface failed");
				destroyEglSurfaceList(windowSurfaceList);
				return null;
			}
			windowSurfaceList.add(windowSurface);
		}

		return windowSurfaceList;
	}

	private int destroyEglSurface(WindowSurface windowSurface) {
		if (windowSurface != null) {
			MTLog.i(TAG, "destroyEglSurface entry");
			windowSurface.release();
		}

		return 0;
	}

	/**
	 * Releases every non-null entry and empties the list; callers still drop their own reference
	 * to it.
	 */
	private int destroyEglSurfaceList(ArrayList<WindowSurface> windowSurfaceList) {
		if (windowSurfaceList != null) {
			for (int i = 0; i < windowSurfaceList.size(); i++) {
				WindowSurface windowSurface = windowSurfaceList.get(i);
				if (windowSurface != null) {
					destroyEglSurface(windowSurface);
				}
			}

			windowSurfaceList.clear();
		}

		return 0;
	}

	/**
	 * A second call returns -20 because mGLESManager already exists. The EGL context is sized to
	 * the engine region, then the renderer is initialised with the same size, given the relay
	 * listener and resumed. Both run states are set only when the executor starts; on executor
	 * failure the renderer stays created and the error code is returned.
	 */
	private int onHandleInitRender() {
		if (mGLESManager != null) {
			return -20;
		}

		MTLog.i(TAG, "onHandleInitRender entry");

		mGLESManager = new MTGLESManager();
		mGLESManager.createEglContext(null, mEngineRegion.getSize());
        mCocos2dxRenderer = new Cocos2dxRenderer();
        mCocos2dxRenderer.handleInit(mEngineRegion.getWidth(), mEngineRegion.getHeight());
        mCocos2dxRenderer.setCocos2dxRenderListerner(mCocos2dxRenderListener);
        mCocos2dxRenderer.handleOnResume();

		mExecutor = new MTExecutor(3, 1);
		int ret = mExecutor.init();
		if (ret != 0) {
			MTLog.e(TAG, "new MTExecutor err:" + ret);
		}
		else {
            m_RunState = 2;
            m_GamesRunState = 2;
		}

		return ret;
	}

	/**
	 * Tears down in order: games first, which also cancels executor tasks and pending messages,
	 * then executor, renderer, input textures and window surfaces, and the EGL manager last, since
	 * the window surfaces were made on its core.
	 */
	private int onHandleStopRender() {
		MTLog.i(TAG, "onHandleStopRender entry");

		onHandleStopGames();

		if (mExecutor != null) {
			mExecutor.release();
			mExecutor = null;
		}

		if (mCocos2dxRenderer != null) {
			mCocos2dxRenderer.handleStop();
			mCocos2dxRenderer = null;
			mCocos2dxRenderListener = null;
		}

		if (mSurfaceTextureList != null) {
			for (int i = 0; i < mSurfaceTextureList.size(); i++) {
				MTSurfaceTextureEx surfaceTextureEx = mSurfaceTextureList.get(i);
				if (surfaceTextureEx != null) {
					surfaceTextureEx.release();
				}
			}
			mSurfaceTextureList.clear();
			mSurfaceTextureList = null;
		}

		if (mEglWindowSurfaceList != null) {
			destroyEglSurfaceList(mEglWindowSurfaceList);
			mEglWindowSurfaceList = null;
		}

		if (mGLESManager != null) {
			mGLESManager.release();
			mGLESManager = null;
		}

		m_RunState = 6;

		MTLog.i(TAG, "onHandleStopRender end");
		return 0;
	}

    /**
     * Builds a texture on the render thread and, on success, records it in mSurfaceTextureList and
     * in mTempSurfaceTexture for createInputSurfaceTexture to collect. Frame callbacks are
     * delivered through mHandler and only log. Returns -21 before init or once the renderer is
     * gone, or the listener-setup error after releasing the new texture.
     */
    private int onHandleCreateSurfaceTexture() {
        if (mCocos2dxRenderer == null || !MTRunState.isInit(m_RunState)) {
            return -21;
        }
        int ret = 0;

        MTSurfaceTextureEx newSurfaceTexture = new MTSurfaceTextureEx(1);
        ret = newSurfaceTexture.setOnFrameAvailableListener(new MTSurfaceTextureEx.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                MTLog.i(TAG, "Input SurfaceTexture onFrameAvailable");
            }
        }, this.mHandler);
        if (ret == 0) {
            newSurfaceTexture.setIsCanMirror(true);
            mSurfaceTextureList.add(newSurfaceTexture);
            mTempSurfaceTexture = newSurfaceTexture;
        }

        if (ret != 0) {
            newSurfaceTexture.release();
            return ret;
        }

        return 0;
    }

    /**
     * Removes the texture from the owned list before releasing it so getPackedTextures no longer
     * reports it; a null argument does nothing and returns 0.
     */
    private int onHandleDestroySurfaceTexture(MTSurfaceTextureEx surfaceTextureEx) {
        if (mCocos2dxRenderer == null || !MTRunState.isInit(m_RunState)) {
            return -21;
        }

        if (surfaceTextureEx != null) {
            mSurfaceTextureList.remove(surfaceTextureEx);
            surfaceTextureEx.release();
        }

        return 0;
    }

	/**
	 * Surfaces left from an earlier run trigger the full stop first, and that stop also empties
	 * mLayerInfoList, mListenerList and mStartupScript, so what was loaded or added before this
	 * call does not survive a restart. Then surfaces are built, the startup script is run, and the
	 * draw timer starts unless in sync mode. Returns -19, -16 or the renderer's error.
	 */
	private int onHandleRunGames(String startupScript, ArrayList<MTSurfaceTextureEx> surfaceTextureList) {
		if (!MTUtils.isValidString(startupScript) || mCocos2dxRenderer == null) {
			return -19;
		}

		MTLog.i(TAG, "onHandleRunGames entry");

		int ret = 0;

		if (mEglWindowSurfaceList != null) {
			onHandleStopGames();
		}

		mEglWindowSurfaceList = creatEglSurfaceList(surfaceTextureList);
		// If any surface fails, the whole list is dropped and the games are not started. Surfaces
		// built before the failure are released by creatEglSurfaceList.
		if (mEglWindowSurfaceList == null) {
			ret = -16;
            MTLog.e(TAG, "creatEglSurface err:" + ret);
		}
		else {
			ret = mCocos2dxRenderer.handleRunGames(startupScript);
			if (ret != 0) {
				MTLog.e(TAG, "handleRunGames err:" + ret);
			}
			else {
				if (!mIsSync) {
					// periodically post a draw-frame message to the render thread
					mExecutor.setTaskPeriod(sAnimationInterval);
					mExecutor.submit(new Runnable() {
						@Override
						public void run() {
							if (mHandler != null) {
								// Removing before sending keeps at most one draw message queued,
								// so slow frames do not let them pile up.
								mHandler.removeMessages(MSG_DRAW_FRAME);
								mHandler.sendMessage(mHandler.obtainMessage(MSG_DRAW_FRAME));
							}
						}
					});
				}

                // Each run starts the layer rotation at the first surface.
                mEglWindowSurfaceIndex = 0;
                mGamesIndex++;
			}
		}

		MTLog.i(TAG, "onHandleRunGames end, mGamesIndex:" + mGamesIndex);

		return ret;
	}

	/**
	 * Reports a failed task to the primary listener as run-status type 4096 with the error code as
	 * errType; listeners in mListenerList are not told, and every caller ignores the result.
	 */
	private int onHandleError(int errorType, String errMsg) {
		MTCocos2dxRenderListener cocos2dxRenderListener = null;
		if (this.mWeakListener != null) {
			cocos2dxRenderListener = this.mWeakListener.get();
		}

		int ret = 0;
		if (cocos2dxRenderListener != null) {
			ret = cocos2dxRenderListener.onRunStatusNotify(4096, errorType, errMsg);
		}

		return ret;
	}
    /**
     * Works only while m_GamesRunState passes MTRunState.isRunning; otherwise, as for a bad script
     * or a missing renderer, returns -19.
     */
    private int onHandleDoRunScript(String runScript) {
        if (!MTUtils.isValidString(runScript) || mCocos2dxRenderer == null || !MTRunState.isRunning(m_GamesRunState)) {
            return -19;
        }

        MTLog.i(TAG, "onHandleDoRunScript entry");

        int ret = mCocos2dxRenderer.handleRunScript(runScript);
        if (ret != 0) {
            MTLog.e(TAG, "onHandleDoRunScript err:" + ret);
        }

        return ret;
    }
	/**
	 * Sets the games state first, then cancels executor tasks and drops every pending message and
	 * callback on mHandler before the renderer stops its games. Surfaces, layer info, startup
	 * script and extra listeners are then cleared, while the renderer and EGL context remain for a
	 * later run.
	 */
	private int onHandleStopGames() {
		MTLog.i(TAG, "onHandleStopGames entry");

		m_GamesRunState = 6;

		if (mExecutor != null) {
			mExecutor.unScheduleAllTask();
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		if (mCocos2dxRenderer != null) {
			mCocos2dxRenderer.handleStopGames();
		}

		if (mEglWindowSurfaceList != null) {
			destroyEglSurfaceList(mEglWindowSurfaceList);
			mEglWindowSurfaceList = null;
		}

		m_LayerCount = 0;
		if (mLayerInfoList != null) {
			mLayerInfoList.clear();
		}

		mStartupScript = null;

		if (mListenerList != null) {
			mListenerList.clear();
		}

		MTLog.i(TAG, "onHandleStopGames end");
		return 0;
	}

	/**
	 * Timer and pending messages are cleared before the renderer pauses. Only a home pause
	 * releases the window surfaces; otherwise they stay for onHandleResumeGames to reuse.
	 */
	private int onHandlePauseGames(boolean isHome) {
		m_GamesRunState = 5;

		MTLog.i(TAG, "onHandlePauseGames entry");

		if (mExecutor != null) {
			mExecutor.unScheduleAllTask();
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		if (mCocos2dxRenderer != null) {
			mCocos2dxRenderer.handleOnPause();
		}

		if (isHome) {
			if (mEglWindowSurfaceList != null) {
				destroyEglSurfaceList(mEglWindowSurfaceList);
				mEglWindowSurfaceList = null;
			}
		}

		return 0;
	}

	/**
	 * Returns at once when the games state already counts as running. A home resume rebuilds
	 * surfaces from the given textures and fails with -16 if any cannot be built; a non-home
	 * resume keeps the current list, which is null after a home pause, and onHandleDrawFrame then
	 * returns -21 until surfaces exist.
	 */
	private int onHandleResumeGames(ArrayList<MTSurfaceTextureEx> surfaceTextures, boolean isHome) {
		if (MTRunState.isRunning(m_GamesRunState)) {
			return 0;
		}

		MTLog.i(TAG, "onHandleResumeGames entry");

		if (isHome) {
			// Any old list still held, as after a pause that was not home, is released first.
			if (mEglWindowSurfaceList != null) {
				destroyEglSurfaceList(mEglWindowSurfaceList);
				mEglWindowSurfaceList = null;
			}
			mEglWindowSurfaceList = creatEglSurfaceList(surfaceTextures);
			if (mEglWindowSurfaceList == null) {
				MTLog.e(TAG, "onHandleResumeGames create surface err:");
				return -16;
			}
		}

        if (mCocos2dxRenderer != null) {
            mCocos2dxRenderer.handleOnResume();
        }

		// Same periodic draw task as in onHandleRunGames, using the interval current at this
		// moment.
		if (!mIsSync) {
			mExecutor.setTaskPeriod(sAnimationInterval);
			mExecutor.submit(new Runnable() {
				@Override
				public void run() {
					if (mHandler != null) {
						mHandler.removeMessages(MSG_DRAW_FRAME);
						mHandler.sendMessage(mHandler.obtainMessage(MSG_DRAW_FRAME));
					}
				}
			});
		}

        mEglWindowSurfaceIndex = 0;
        // The same value onRunStatusNotify writes for callback type 3.
        m_GamesRunState = 4;

		return 0;
	}

	/**
	 * Draws one frame into every surface: each is made current, the renderer draws layer
	 * mEglWindowSurfaceIndex modulo the surface count into it, and its buffers are swapped. time
	 * is -1 on the timer path and the caller's value from drawFrame. Needs surfaces, a renderer
	 * and a running m_RunState, else -21.
	 */
	private int onHandleDrawFrame(long time) {
		if (mEglWindowSurfaceList == null ||	mCocos2dxRenderer == null ) {
			return -21;
		} else if (!MTRunState.isRunning(m_RunState)){
            return -21;
        }

        MTLog.i(TAG, "onHandleDrawFrame entry, mEglWindowSurfaceIndex:" + mEglWindowSurfaceIndex);
        long cuurrentTime = System.currentTimeMillis();
        int numSurfaces = mEglWindowSurfaceList.size();
        // each surface gets the next layer index in turn
        for (int i = 0; i < numSurfaces; i++) {
            WindowSurface windowSurface = mEglWindowSurfaceList.get(i);
            if (windowSurface != null) {
                windowSurface.makeCurrent();
                // With two surfaces the index runs 0,1 in one frame and 2,3 in the next, so
                // surface i keeps layer i from frame to frame; creatEglSurfaceList never stores a
                // null entry, so the skip above does not shift this.
                mCocos2dxRenderer.CocosDrawFBO(mEglWindowSurfaceIndex % (numSurfaces), time);
                windowSurface.swapBuffers();
                mEglWindowSurfaceIndex++;
            }
        }

        MTLog.i(TAG, "onHandleDrawFrame end: time:" + (System.currentTimeMillis() - cuurrentTime));

		return 0;
	}

	/**
	 * Polls m_RunState every millisecond, with no timeout, until it equals runState; returns
	 * -131074 if interrupted.
	 */
	private int waitForRunState(int runState) {
		try {
			while (runState != m_RunState) {
				Thread.sleep(1);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return -131074;
		}

		return 0;
	}

    /**
     * Calls the inherited begin and returns its code if nonzero, stores the region and sync flag,
     * and fails with -16 when no handler or context is available. The message listener is
     * registered and Cocos2dxHelper set up on the caller's thread before the init task; that
     * task's errors reach the listener through onHandleError, and this method still returns 0.
     */
    public int initRender(MTArea mtArea, boolean isSync, int flags) {
        Context context = this.mWeakContext.get();
        MTLog.i(TAG, "initRender entry, isSync:" + isSync + ", version:1.0.5.015");

        int ret = super.begin();
        if (ret != 0) {
            return ret;
        }

        this.mEngineRegion = mtArea;
        this.mResolutionSize = mEngineRegion.getSize();
        this.mIsSync = isSync;

        mHandler = this.getHandler();
        if (mHandler == null || context == null) {
            return -16;
        }

        super.setHandleMessageListener(this);

        long currentTime = System.currentTimeMillis();
        // The library flag is set without checking any result from the helper.
        Cocos2dxHelper.init(context);
        mIsLoadLibraryOk = true;

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = onHandleInitRender();
                if (ret != 0) {
                    onHandleError(ret, "init cocos render failed");
                }
            }
        });

        m_RunState = 1;
        MTLog.i(TAG, "initRender end, time:" + (System.currentTimeMillis() - currentTime));

        return 0;
    }
    /**
     * Stores any non-null window, returning -19 for null.
     */
    public int setRenderWindow(Object window) {
        if (window == null) {
            return -19;
        }

        this.mWindow = window;
        if (mWindow instanceof SurfaceTexture) {
        } else if (mWindow instanceof Surface) {
        }

        return 0;
    }
    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly or callbacks
     * quietly stop arriving.
     */
    public void setMTCocos2dxRenderListener(MTCocos2dxRenderListener cocos2dxRenderListener) {
        this.mWeakListener = new WeakReference<MTCocos2dxRenderListener>(cocos2dxRenderListener);
    }

    /**
     * Held strongly until removed or until onHandleStopGames clears the list; these listeners
     * receive only onRunStatusNotify.
     */
    public void addMTCocos2dxRenderListener(MTCocos2dxRenderListener cocos2dxRenderListener) {
		synchronized (mListenerList) {
        this.mListenerList.add(cocos2dxRenderListener);
		}
	}

	public int removeMTCocos2dxRenderListener(MTCocos2dxRenderListener cocos2dxRenderListener) {
		synchronized (mListenerList) {
			this.mListenerList.remove(cocos2dxRenderListener);
		}
		return 0;
	}

    public void setScaleMode(int mode) {
        this.m_scale_mode = mode;
    }
    // maps a point from the texture's coordinates into the engine region
    public PointF computeMapXY(float x, float y, int texWidth, int texHeight) {
        PointF pf = new PointF(0, 0);
        int dstWidth = mEngineRegion.getWidth();
        int dstHeight = mEngineRegion.getHeight();

        // Any non-positive size returns the origin.
        if (texWidth <= 0 || texHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            MTLog.e(TAG, "computeMapXY param fail");
            return pf;
        }

        PointF pfScale = SScaleProc.s_sceen_img_scale(m_scale_mode, texWidth, texHeight, dstWidth, dstHeight);
        float scale_w = pfScale.x;
        float scale_h = pfScale.y;

        if (scale_w == 0 || scale_h == 0) {
            pf.set(0, 0);
            return pf;
        }

        // The scaled region is centred on the texture and the point shifted by half the size
        // difference. Example: region 1000x1000, texture 800x600 and a scale of 0.8 on both axes
        // give map size 800x800 and offsets 0 and 100, so point (400,300) maps to (500,500). The
        // zero-scale check above keeps these divisions finite.
        int map_w = (int) (dstWidth * scale_w);
        int map_h = (int) (dstHeight * scale_h );
        int offset_x = (map_w - texWidth) / 2;
        int offset_y = (map_h - texHeight) / 2;
        pf.x = (x + offset_x) / scale_w;
        pf.y = (y + offset_y) / scale_h;

        return pf;
    }

	/**
	 * Converts a size to the engine region's proportions with SScaleProc mode 0; unlike
	 * computeMapXY it ignores m_scale_mode.
	 */
	public MTSize MapPhysicalSize(MTSize size) {
		int dstWidth = mEngineRegion.getWidth();
		int dstHeight = mEngineRegion.getHeight();
		Point pt = SScaleProc.s_sceen_img_size(0, size.getWidth(), size.getHeight(), dstWidth, dstHeight);
		MTLog.i(TAG, "map physicalsize x " + pt.x + " y " + pt.y);
		return new MTSize(pt.x, pt.y);
	}

    public MTArea getEngineRegion() {
        return this.mEngineRegion;
    }
    public Cocos2dxRenderer getCocos2dxRenderer() {
        return this.mCocos2dxRenderer;
    }
    /**
     * Runs the create task, then takes the texture left in mTempSurfaceTexture; returns null
     * before init or when creation failed. The slot is read right after runSyncTask, so a texture
     * is returned only if the task has finished by then.
     */
    public final MTSurfaceTextureEx createInputSurfaceTexture() {
        MTLog.i(TAG, "createInputSurface entry");

        if (!MTRunState.isInit(m_RunState)) {
            return null;
        }

        MTSurfaceTextureEx newSurfaceTexture = null;

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = onHandleCreateSurfaceTexture();
                if (ret != 0) {
                    onHandleError(ret, "onHandleCreateSurfaceTexture failed");
                }
            }
        });

        if (mTempSurfaceTexture != null) {
            newSurfaceTexture = mTempSurfaceTexture;
            mTempSurfaceTexture = null;
        }

        return newSurfaceTexture;
    }
    /**
     * Returns -21 before init, otherwise 0 even if the task fails, since failures go to
     * onHandleError.
     */
    public int destroyInputSurfaceTexture(final MTSurfaceTextureEx surfaceTextureEx) {
        MTLog.i(TAG, "destroyInputSurfaceTexture entry");

        if (!MTRunState.isInit(m_RunState)) {
            return -21;
        }

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = onHandleDestroySurfaceTexture(surfaceTextureEx);
                if (ret != 0) {
                    onHandleError(ret, "onHandleDestroySurfaceTexture failed");
                }
        }
        });

        return 0;
    }
	/**
	 * Single-texture and list overloads both resume with isHome true, so surfaces are rebuilt.
	 */
	public int resumeRender(MTSurfaceTextureEx surfaceTextureEx) {
		ArrayList<MTSurfaceTextureEx> surfaceTextureExList = new ArrayList<MTSurfaceTextureEx>();
		surfaceTextureExList.add(surfaceTextureEx);
		return this.resumeRender(surfaceTextureExList, true);
	}
	public int resumeRender(ArrayList<MTSurfaceTextureEx> surfaceTextureEx) {
		return this.resumeRender(surfaceTextureEx, true);
	}
    /**
     * Cocos2dxHelper resumes on the caller's thread; the resume task runs synchronously in sync
     * mode and is queued otherwise. m_RunState is set right away, so it changes even if a queued
     * task later fails.
     */
    public int resumeRender(final ArrayList<MTSurfaceTextureEx> surfaceTextureEx,
							final boolean isHome) {
        MTLog.i(TAG, "resumeRender entry");
        if (surfaceTextureEx == null) {
            MTLog.e(TAG, "resumeRender invalid surfacetexture");
            return -19;
        }

		Cocos2dxHelper.onResume();

		Runnable task = new Runnable() {
                @Override
                public void run() {
                    int ret = onHandleResumeGames(surfaceTextureEx, isHome);
                    if (ret != 0) {
                        onHandleError(ret, "init resume games failed");
                    }
                }
            };

		if (mIsSync) {
			runSyncTask(task);
		}
		else {
			queueEvent(task);
		}

        m_RunState = 4;

        return 0;
    }
    public int pauseRender() {
		return this.pauseRender(true);
    }

	/**
	 * m_RunState changes before the helper pause and the synchronous pause task; isHome decides
	 * whether window surfaces are released.
	 */
	public int pauseRender(final boolean isHome) {
        MTLog.i(TAG, "pauseRender entry");

		m_RunState = 5;

		Cocos2dxHelper.onPause();

		runSyncTask( new Runnable() {
			@Override
			public void run() {
				int ret = onHandlePauseGames(isHome);
				if (ret != 0) {
					onHandleError(ret, "init pause games failed");
				}
			}
		});

        return 0;
    }
    /**
     * Returns -21 when MTRunState.isStop already holds for m_RunState. Accelerometer and helper
     * shutdown happen on the caller's thread, then the full teardown runs synchronously on the
     * render thread.
     */
    public int stopRender() {
        MTLog.i(TAG, "stopRender entry, m_RunState:" + m_RunState);

        if (MTRunState.isStop(m_RunState)) {
            return -21;
        }

		Cocos2dxHelper.disableAccelerometer();
		Cocos2dxHelper.end();

        this.runSyncTask(new Runnable() {
            @Override
            public void run() {
                onHandleStopRender();
            }
        });

        MTLog.i(TAG, "stopRender end");

        return 0;
    }
    public int runGames(String startupScript, MTSurfaceTextureEx surfaceTextureEx) {
        ArrayList<MTSurfaceTextureEx> surfaceTextureExList = new ArrayList<MTSurfaceTextureEx>();
        surfaceTextureExList.add(surfaceTextureEx);
        return this.runGames(startupScript, surfaceTextureExList);
    }
    /**
     * Input is checked on the caller's thread; the start runs synchronously in sync mode and is
     * queued otherwise. Returns 0 once issued, and later failures reach only the listener.
     */
    public int runGames(final String startupScript, final ArrayList<MTSurfaceTextureEx> surfaceTextureEx) {
        if (!MTUtils.isValidString(startupScript) || surfaceTextureEx == null) {
            MTLog.e(TAG, "runGames invalid surfacetexture or startupScirpt");
            return -19;
        }

        MTLog.i(TAG, "runGames entry, startupScript:" + startupScript);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                int ret = onHandleRunGames(startupScript, surfaceTextureEx);
                if (ret != 0) {
                    onHandleError(ret, "init run games failed");
                }
            }
        };

		if (mIsSync) {
			this.runSyncTask(task);
		}
		else {
			this.queueEvent(task);
		}

        m_RunState = 4;
        return 0;
    }

	/**
	 * The timer's draw messages arrive here and draw with time -1.
	 */
	@Override
	public int onHandleMessage(Message msg) {
		switch (msg.what) {
			case MSG_DRAW_FRAME:
				onHandleDrawFrame(-1);
				break;
			default:
				MTLog.i(TAG, "onHandleMessage unkown, msg.what:" + msg.what);
				break;
		}
		return 0;
	}

	@Override
	public void release() {
		super.release();
	}

	/**
	 * Reads the file "config" under gamePath into one string, joining lines with no separator.
	 * Returns -19 for an invalid path, -23 when the file is missing, -65537 on a read error, and 0
	 * otherwise, including when the JSON cannot be parsed.
	 */
	public int loadGameConfig(String gamePath) {
		if (!MTUtils.isValidString(gamePath)) {
			return -19;
		}

		String configFilePath = MTStringUtils.appendUrlString(gamePath, "config");
		if (!MTFileUtils.isFileExists(configFilePath)) {
			return -23;
		}

		String strContent = null;
		BufferedReader reader = null;
		try {

			InputStreamReader streamReader = new InputStreamReader(new FileInputStream(configFilePath));
			reader = new BufferedReader(streamReader);

			String line = "";
			String content = "";
			while ((line = reader.readLine()) != null) {
				content += line;
			}
			strContent = content;

			reader.close();
			streamReader.close();

		} catch (IOException e) {
			e.printStackTrace();
			return -65537;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The layer list is emptied only once content was read; m_LayerCount keeps its old value
		// unless layer_count or layer_list sets it.
		if (MTUtils.isValidString(strContent)) {
			if (mLayerInfoList != null) {
				mLayerInfoList.clear();
			}

			try {
				JSONObject rootJSON = new JSONObject(strContent);
				JSONArray gameListJsonArray = rootJSON.optJSONArray("game_list");
				if (gameListJsonArray != null && gameListJsonArray.length() > 0) {
					// Only the first game_list entry is used.
					JSONObject gameJSON = gameListJsonArray.optJSONObject(0);
					if (gameJSON != null) {
						if (gameJSON.has("layer_count")) {
							m_LayerCount = gameJSON.optInt("layer_count");
						}

						JSONArray layerListJsonArray = gameJSON.optJSONArray("layer_list");
						if (layerListJsonArray != null) {
							for (int i = 0; i < layerListJsonArray.length(); i++) {
								JSONObject layerJSON = layerListJsonArray.optJSONObject(i);
								MTCocos2dxLayerInfo layerInfo = new MTCocos2dxLayerInfo();
								if (layerJSON != null) {
									layerInfo.mLayerId = layerJSON.optInt("layer_id");
									// An entry lacking layer_mirror gets false from optBoolean,
									// unlike the class default of true.
									layerInfo.mLayerMirror = layerJSON.optBoolean("layer_mirror");

									mLayerInfoList.add(layerInfo);
								}
							}
							// The count follows the array length with null entries included, so
							// [{...}, null] gives a count of 2 with one layer info, overriding any
							// layer_count.
							m_LayerCount = layerListJsonArray.length();
						}

						if (m_LayerCount > 0 && mLayerInfoList.size() <= 0) {
							// no layer list given: create default layers, only the first one mirrored
							for (int i = 0; i < m_LayerCount; i++) {
								MTCocos2dxLayerInfo layerInfo = new MTCocos2dxLayerInfo();
								layerInfo.mLayerId = i;
								// layer_count 3 without layer_list yields ids 0, 1, 2 with mirror
								// true, false, false.
								layerInfo.mLayerMirror = i == 0 ? true : false;
								mLayerInfoList.add(layerInfo);
							}
						}
						else if (m_LayerCount <= 0) {
							// A zero or negative count still produces one unmirrored layer 0.
							MTCocos2dxLayerInfo layerInfo = new MTCocos2dxLayerInfo();
							layerInfo.mLayerId = 0;
							layerInfo.mLayerMirror = false;
							mLayerInfoList.add(layerInfo);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	/**
	 * Parses the script and loads the config at the first game_list entry's game_path, ignoring
	 * that call's result; an empty layer list afterwards gets one unmirrored layer 0. The script
	 * is stored only if parsing succeeded, 0 is returned either way, and -19 only for an invalid
	 * string.
	 */
	public int loadStartupScript(String startupScript) {
		if (!MTUtils.isValidString(startupScript)) {
			return -19;
		}

		try {
			JSONObject rootJSON = new JSONObject(startupScript);
			JSONArray gameListJsonArray = rootJSON.optJSONArray("game_list");
			if (gameListJsonArray != null && gameListJsonArray.length() > 0) {
				JSONObject gameJSON = gameListJsonArray.optJSONObject(0);
				if (gameJSON != null) {
					String gamePath = gameJSON.optString("game_path");
					this.loadGameConfig(gamePath);

					if (mLayerInfoList != null && mLayerInfoList.size() <= 0) {
						MTCocos2dxLayerInfo layerInfo = new MTCocos2dxLayerInfo();
						layerInfo.mLayerId = 0;
						layerInfo.mLayerMirror = false;

						mLayerInfoList.add(layerInfo);
					}
				}

			}

			mStartupScript = startupScript;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public String getStartupScript() {
		return this.mStartupScript;
	}

	public int getLayerCount() {
		return m_LayerCount;
	}

	/**
	 * Returns the live list itself; the load methods change it and onHandleStopGames clears it.
	 */
	public ArrayList<MTCocos2dxLayerInfo> getLayerInfoList() {
		return this.mLayerInfoList;
	}

    /**
     * True only when both state fields pass MTRunState.isRunning.
     */
    public boolean isGamesRunning() {
        return MTRunState.isRunning(m_RunState) && MTRunState.isRunning(m_GamesRunState);
    }

	/**
	 * Needs the games state paused and a renderer that still reports a startup script.
	 */
	public boolean isGamesPausing() {
		return (MTRunState.isPause(m_GamesRunState) && mCocos2dxRenderer != null && null!=mCocos2dxRenderer.getStartupScript());
	}

	/**
	 * Stops synchronously on the render thread but leaves the renderer, EGL context and input
	 * textures for another runGames.
	 */
	public int stopGames() {
		MTLog.i(TAG, "stopGames entry");

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = onHandleStopGames();
				if (ret != 0) {
                    onHandleError(ret, "init stop games failed");
                }
            }
        });

        MTLog.i(TAG, "stopGames end");
		return 0;
	}

	/**
	 * Always queued, even in sync mode, and the games state is checked only when the task runs.
	 */
	public int doRunScript(final String runScript) {
        if (!MTUtils.isValidString(runScript)) {
            MTLog.e(TAG, "doRunScript invalid runScript");
            return -19;
        }
        MTLog.i(TAG, "doRunScript entry, runScript:" + runScript);

		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				int ret = onHandleDoRunScript(runScript);
				if (ret != 0) {
					onHandleError(ret, "init stop games failed");
				}
			}
		});

		return 0;
	}

	/**
	 * Always synchronous; in sync mode this is the only way a frame is drawn, and time is passed
	 * through to CocosDrawFBO.
	 */
	public int drawFrame(final long time) {
		MTLog.i(TAG, "drawFrame time:" + time);

		runSyncTask(new Runnable() {
			@Override
			public void run() {
				int ret = onHandleDrawFrame(time);
				if (ret != 0) {
					onHandleError(ret, "drawFrame games failed");
				}
			}
		});

		return 0;
	}

    /**
     * Multiplies seconds by 10^9 and truncates; the new value takes effect at the next
     * setTaskPeriod call in a run or resume, not on a timer already scheduled.
     */
    public static void setAnimationInterval(float interval) {
        sAnimationInterval = (long) (interval * 1000000000L);
        MTLog.i(TAG, "setAnimationInterval:" + sAnimationInterval);
    }

	/**
	 * Forwards the reading to Cocos2dxCore on the render thread through queueEvent.
	 */
	public void queueAccelerometer(final float x, final float y, final float z, final long timestamp) {
		MTLog.i(TAG, "queueAccelerometer entry");

		queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxCore.onSensorChanged(x, y, z, timestamp);
			}
		});
	}

    /**
     * Size and renderer are updated on the render thread only when a renderer exists; the new size
     * then drives computeMapXY and the buffer size of surfaces built later.
     */
    public void onHandleSurfaceChange(final int width, final int height) {
        runSyncTask( new Runnable() {
			@Override
			public void run() {
                if (mCocos2dxRenderer != null) {
                    mEngineRegion.setSize(width, height);
                    mCocos2dxRenderer.handleSurfaceChanged(width, height);
                }
				MTLog.i(TAG, "onHandleSurfaceChange, width:" + width + " height " + height);
			}
		});
	}

	/**
	 * Coordinates come from motionInfo and are mapped through computeMapXY, while the action and
	 * pointer ids for down and up come from event. Each branch copies what it needs into final
	 * locals before queueing the renderer call, and the event is reported handled in every case.
	 */
	public boolean onTouchEvent(MotionEvent event, MTMotionInfo motionInfo) {
		final int pointerNumber = event.getPointerCount();
		final int ids[] = new int[pointerNumber];
		final float xs[] = new float[pointerNumber];
		final float ys[] = new float[pointerNumber];
		MTSize size;

        // mWeakListener is only created by setMTCocos2dxRenderListener; touch input arriving
        // before that call uses the size captured in initRender.
        MTCocos2dxRenderListener listener = this.mWeakListener != null ? this.mWeakListener.get() : null;
        if (listener != null) {
            size = listener.onGetResolutionSize();
        } else {
            size = mResolutionSize;
        }

		for (int i = 0; i < pointerNumber; i++) {
			ids[i] = motionInfo.ids[i];
			PointF pf = computeMapXY(motionInfo.xs[i],motionInfo.ys[i], size.mWidth, size.mHeight);
			xs[i] = pf.x;
			ys[i] = pf.y;
			MTLog.i(TAG, "onTouchEvent points x:" + xs[i] + "y:" + ys[i] );
		}

		MTLog.i(TAG, "onTouchEvent entry, id:" + (event.getAction() & MotionEvent.ACTION_MASK)
				+ ", pointerNumber:" + pointerNumber);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			{
                final int idDown = event.getPointerId(0);
                final float xDown = xs[0];
                final float yDown = ys[0];
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (mCocos2dxRenderer != null) {
							mCocos2dxRenderer.handleActionDown(idDown, xDown, yDown);
						}
					}
				});
			}
			break;
			case MotionEvent.ACTION_UP:
            {
                final int idUp = event.getPointerId(0);
                final float xUp = xs[0];
                final float yUp = ys[0];
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (mCocos2dxRenderer != null) {
							mCocos2dxRenderer.handleActionUp(idUp, xUp, yUp);
						}
					}
				});
            }
			break;
			case MotionEvent.ACTION_POINTER_DOWN:
            {
                // Shifting the action gives the pointer index: action 0x0105 is pointer-down for
                // index 1, so the second pointer's id and mapped coordinates are used.
                final int idPointerDown = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
                final float xPointerDown = xs[event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT];
                final float yPointerDown = ys[event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT];
                // Without multi-touch, only a change to the pointer at index 0 is forwarded.
                if (motionInfo.mMultipleTouchEnabled || (event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT) == 0) {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (mCocos2dxRenderer != null) {
                                mCocos2dxRenderer.handleActionDown(idPointerDown, xPointerDown, yPointerDown);
                            }
                        }
                    });
                }
            }
			break;
			case MotionEvent.ACTION_POINTER_UP:
            {
                final int idPointerUp = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
                final float xPointerUp = xs[event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT];
                final float yPointerUp = ys[event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT];
                if (motionInfo.mMultipleTouchEnabled || (event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT) == 0) {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (mCocos2dxRenderer != null) {
                                mCocos2dxRenderer.handleActionUp(idPointerUp, xPointerUp, yPointerUp);
                            }
                        }
                    });
                }
            }
			break;
			case MotionEvent.ACTION_MOVE:
				if (!motionInfo.mMultipleTouchEnabled) {
                    // single touch: only forward the pointer with id 0
                    for (int nIndex = 0; nIndex < pointerNumber; nIndex++) {
                        if (ids[nIndex] == 0) {
                            // The single pointer is sent with id 0, and only the first match is
                            // queued.
                            final int[] idsMove = {0};
                            final float[] xsMove = {xs[nIndex]};
                            final float[] ysMove = {ys[nIndex]};
                            if (mHandler != null) {
                                queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCocos2dxRenderer != null) {
                                            mCocos2dxRenderer.handleActionMove(idsMove, xsMove, ysMove);
                                        }
                                    }
                                });
                            }
                            break;
                        }
                    }
                }
                else {
                    // The whole arrays go to the renderer; they were created for this event, so
                    // later events do not change them.
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (mCocos2dxRenderer != null) {
                                mCocos2dxRenderer.handleActionMove(ids, xs, ys);
                            }
                        }
                    });
                }
				break;
			case MotionEvent.ACTION_CANCEL:
				// Cancel follows the same single- or multi-touch rule as move.
				if (!motionInfo.mMultipleTouchEnabled) {
                    for (int nIndex = 0; nIndex < pointerNumber; nIndex++) {
                        if (ids[nIndex] == 0) {
                            final int[] idsCancel = {0};
                            final float[] xsCancel = {xs[nIndex]};
                            final float[] ysCancel = {ys[nIndex]};
                            queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCocos2dxRenderer != null) {
                                        mCocos2dxRenderer.handleActionCancel(idsCancel, xsCancel, ysCancel);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
                else {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (mCocos2dxRenderer != null) {
                                mCocos2dxRenderer.handleActionCancel(ids, xs, ys);
                            }
                        }
                    });
                }
                break;
		}

		return true;
	}

	/**
	 * Only the listed keys are queued to the renderer and reported handled; any other key returns
	 * false so the caller can handle it.
	 */
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (mCocos2dxRenderer != null) {
							mCocos2dxRenderer.handleKeyDown(keyCode);
						}
					}
				});
                return true;
			default:
				return false;
		}
	}

	/**
	 * Mirrors onKeyDown for the same set of keys.
	 */
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (mCocos2dxRenderer != null) {
							mCocos2dxRenderer.handleKeyUp(keyCode);
						}
					}
				});
                return true;
			default:
				return false;
		}
	}

	/**
	 * Scales normalised points into faceRect and flattens them to x,y pairs: with a rect at
	 * (100,50) sized 200x100, point (0.5,0.25) becomes 200, 75. Returns null for a null or empty
	 * array.
	 */
	public float[] mapFacePointToLocalArea(PointF[] facePoints, MTAreaF faceRect) {
		if (facePoints == null || facePoints.length <= 0) {
			return null;
		}

        float[] xyPoints = new float[facePoints.length * 2];
		for (int i = 0; i < facePoints.length; i++ ) {
            xyPoints[i * 2 + 0] = faceRect.getX() + facePoints[i].x * faceRect.getWidth();
            xyPoints[i * 2 + 1] = faceRect.getY() + facePoints[i].y * faceRect.getHeight();
		}

		return xyPoints;
	}

	/**
	 * Takes already flattened x,y pairs; a full-area rect returns the input array itself. With an
	 * odd length the last slot of the result stays 0.
	 */
	public float[] mapFacePointToLocalArea(float[] facePoints, MTAreaF faceRect) {
		if (facePoints == null || facePoints.length <= 0) {
			return null;
		}

		if (faceRect.isFullArea()) {
			return facePoints;
		}

		float[] xyPoints = new float[facePoints.length];
		for (int i = 0; i < facePoints.length / 2; i++ ) {
			xyPoints[i * 2 + 0] = faceRect.getX() + facePoints[i * 2 + 0] * faceRect.getWidth();
			xyPoints[i * 2 + 1] = faceRect.getY() + facePoints[i * 2 + 1] * faceRect.getHeight();
		}

		return xyPoints;
	}

    /**
     * Same mapping as above for a single point.
     */
    public PointF mapSinglePointToLocalArea(PointF Point, MTAreaF faceRect) {
        float x = faceRect.getX() + Point.x * faceRect.getWidth();
        float y = faceRect.getY() + Point.y * faceRect.getHeight();
        PointF point = new PointF(x, y);
        return point;
    }

    /**
     * Most callbacks forward to the weakly held client listener and return null or 0 without one;
     * sensor values, system info and packed textures are answered here.
     */
    public class MTCocos2dxRenderListenerEx implements MTCocos2dxRenderListener {
        @Override
        public float[] onGetFacePoints(int faceId) {
            MTCocos2dxRenderListener listener = MTCocos2dxRender.this.mWeakListener.get();
            LogDebug.i(TAG, "onGetFacePoints flags:" + faceId);
            if (listener != null) {
                return listener.onGetFacePoints(faceId);
            }

            return null;
        }

        @Override
        public float[] onGetSensorValues(int sensorId) {
            LogDebug.i(TAG, "onGetSensorValues flags:" + sensorId);

            // Ids 1, 2 and 8 select gyroscope, accelerometer and compass readings from
            // Cocos2dxHelper; any other id gets null.
            switch (sensorId) {
                case 1:
                    return Cocos2dxHelper.getGyroscopeValue();
                case 2:
                    return Cocos2dxHelper.getAccelValue();
                case 8:
                    return Cocos2dxHelper.getCompassValue();
                default:
                    return null;
            }
        }

        @Override
        public MTFaceInfo onGetFaceInfo(int faceId) {
            MTCocos2dxRenderListener listener = MTCocos2dxRender.this.mWeakListener.get();
            LogDebug.i(TAG, "onGetFaceInfo flags:" + faceId);
            if (listener != null) {
                return listener.onGetFaceInfo(faceId);
            }

            return null;
        }

        @Override
        public MTSize onGetResolutionSize() {
            MTCocos2dxRenderListener listener = MTCocos2dxRender.this.mWeakListener.get();
            if (listener != null) {
                return listener.onGetResolutionSize();
            }

            return null;
        }

        @Override
        public String onCommonNotify(String strMsg, int notifyMsgType) {
            String result = null;
            MTCocos2dxRenderListener listener = MTCocos2dxRender.this.mWeakListener.get();

            MTLog.i(TAG, "OnCommonNotify strMsg:" + strMsg + " , flags:" + notifyMsgType);
			// Types 64 and 48 are answered here and never reach the client listener; every other
			// type is forwarded.
			switch (notifyMsgType) {
				// system info request
				case 64: {
					result = getSystemInfo();
				}
				break;
				// packed input textures request
				case 48: {
					result = getPackedTextures();
				}
				break;
				default:
                    if (listener != null) {
						result = listener.onCommonNotify(strMsg, notifyMsgType);
					}
					break;
			}

            return result;
        }

        /**
         * Builds a new MTSystemInfo from the shared instance, overrides its resolution with the
         * client listener's size when one is set, and serialises it; any exception yields null.
         */
        private String getSystemInfo() {
            String result = null;
            try {
                MTSystemInfo sysInfo = MTSystemInfo.getInstance(mWeakContext.get());
                if (sysInfo != null) {
                    MTSystemInfo systemInfo = new MTSystemInfo();
                    systemInfo.set(sysInfo);

                    MTCocos2dxRenderListener listener = MTCocos2dxRender.this.mWeakListener.get();
                    if (listener != null) {
                        MTSize resolutionSize = listener.onGetResolutionSize();
                        systemInfo.resolution.set(resolutionSize);
                    }

                    result = MTSystemInfo.serialInfo(systemInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Lists each input texture that has had its first frame as texId, width and height under
         * texList. Entries are put at the texture's own index, so with texture 0 not ready and
         * texture 1 ready the array holds a null before texture 1's entry.
         */
        private String getPackedTextures() {
            String result = null;
            try {
                JSONObject texListJSON = null;

                JSONObject rootJsonObject = new JSONObject();
                JSONArray texListJsonArray = new JSONArray();

                MTSurfaceTextureEx surfaceTextureEx = null;
                for (int i = 0; i < mSurfaceTextureList.size(); i++) {
                    surfaceTextureEx = mSurfaceTextureList.get(i);
                    if (surfaceTextureEx != null
                            && surfaceTextureEx.isFirstFrameAvailable()) {
                        texListJSON = new JSONObject();
                        texListJSON.putOpt("texId", surfaceTextureEx.getTextureId());
                        texListJSON.putOpt("width", surfaceTextureEx.getTextureSize().getWidth());
                        texListJSON.putOpt("height", surfaceTextureEx.getTextureSize().getHeight());

                        texListJsonArray.put(i, texListJSON);
                    }
                }
                rootJsonObject.putOpt("texList", texListJsonArray);

                result = rootJsonObject.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public int onCommonProcessCallback(String strMsg, int notifyMsgType) {
            MTCocos2dxRenderListener listener = MTCocos2dxRender.this.mWeakListener.get();
            if (listener != null) {
                return listener.onCommonProcessCallback(strMsg, notifyMsgType);
            }

            return 0;
        }

		@Override
		public int onRunStatusNotify(int callbackType, int errType, String errMsg) {
			MTCocos2dxRenderListener listener = MTCocos2dxRender.this.mWeakListener.get();
            MTLog.i(TAG, "onRunStatusNotify msgId:" + callbackType + " , msgValue:" + errType + ", msgDesc:" + errMsg);
			// Callback type 3 sets the games state to the value onHandleResumeGames uses.
			if (callbackType == 3) {
                m_GamesRunState = 4;
            }

			int result = 0;
			// The primary listener's return is the result; extra listeners are called after it
			// under the same lock as add and remove, and their results are ignored.
			if (listener != null) {
				result = listener.onRunStatusNotify(callbackType, errType, errMsg);
			}

			synchronized (mListenerList) {
				for (int i = 0; i < mListenerList.size(); i++) {
					MTCocos2dxRenderListener listenerEx = mListenerList.get(i);
					if (listenerEx != null) {
						listenerEx.onRunStatusNotify(callbackType, errType, errMsg);
					}
				}
			}

			return result;
		}

		/**
		 * Unlike the static float setter, takes the value already in the stored unit.
		 */
		public void setAnimationInterval(long interval) {
			MTCocos2dxRender.sAnimationInterval = interval;
			MTLog.i(TAG, "listener setAnimationInterval:" + MTCocos2dxRender.sAnimationInterval);
		}
	}

	/**
	 * Layer entry built by the load methods; mirror is true unless set otherwise.
	 */
	public class MTCocos2dxLayerInfo {
		public int mLayerId = 0;
        public boolean mLayerMirror = true;
    }
}
