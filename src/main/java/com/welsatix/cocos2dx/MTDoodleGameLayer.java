/*
 * Wraps one native doodle layer drawn by the Cocos2d-x render. Each public call checks that the
 * render exists and returns -21 if not. Otherwise it queues the matching native function through
 * runAsyncTask and returns 0 before that work has run. Native failures surface later through
 * onNotifyError, which logs them and passes them, with type 4096, to both the inherited listener
 * and the doodle listener. Native events reach onNativeNotify and fan out the same way. stop is
 * the only call that uses runSyncTask, and the static builders supply startup descriptions for the
 * render.
 */
package com.welsatix.cocos2dx;

import com.welsatix.cocos2dx.base.MTBaseGameLayer;
import com.welsatix.cocos2dx.base.MTBaseGameListener;
import com.welsatix.cocos2dx.base.MTCocosGameInfo;
import com.welsatix.cocos2dx.base.MTGameNativeListener;
import com.welsatix.cocos2dx.doodle.MTDoodleBean;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.MTCocos2dxRender;

public class MTDoodleGameLayer extends MTBaseGameLayer implements MTGameNativeListener {
    public static final int MT_DOODLE_NOTIFY_INIT = 0x3001;
    public static final int MT_DOODLE_NOTIFY_DONE = 0x3002;
    public static final int MT_DOODLE_NOTIFY_DRAWS = 0x3003;

    private static final String TAG = "MTDoodleGameLayer";
    /**
     * Keeps a clone of every bean accepted by addDoodleInfo, in call order. Nothing here removes
     * them, including the cancel calls.
     */
    private List<MTDoodleBean> mDoodleBeanList;
    /**
     * Second listener, set by setDoodleListener and notified after the inherited m_Listener.
     */
    private MTDoobleGameListener m_OwnListener;

    /**
     * Text passed to nativeInit. It starts empty and is replaced only by a string that passes
     * isValidString, so a later init with a rejected string reuses the earlier value.
     */
    private String mInitInfo;

    public MTDoodleGameLayer(MTCocos2dxRender render) {
        super(render);

        mDoodleBeanList = new ArrayList<MTDoodleBean>();
        mInitInfo = "";
    }

    /**
     * Builds a description with one game entry, no layers and 16 frames per second. The run id is
     * read from getGameIndex each time this is called.
     */
    public static MTCocosGameInfo getDefaultStartupScript() {
        MTCocosGameInfo cocosGameInfo = new MTCocosGameInfo();
        cocosGameInfo.setVersion("1.2");

        cocosGameInfo.screen_desity = 2.625f;
        cocosGameInfo.screen_width = 1080;
        cocosGameInfo.screen_height = 1920;

        MTCocosGameInfo.GameListBean gameListBean = new MTCocosGameInfo.GameListBean();
        gameListBean.game_type = 1;
        gameListBean.game_subtype = 0;
        gameListBean.game_runid = MTCocos2dxRender.getGameIndex();
        gameListBean.game_id = "10000180";
        gameListBean.game_name = "magicrender";
        gameListBean.game_path = "";
        gameListBean.frameRate = 16;

        cocosGameInfo.game_list.add(gameListBean);

        return cocosGameInfo;
    }

    /**
     * Like getDefaultStartupScript but at 30 frames per second, with one doodle layer entry whose
     * run id comes from getLayerIndex.
     */
    public static MTCocosGameInfo getDoodleDefaultStartupScript() {
        MTCocosGameInfo cocosGameInfo = new MTCocosGameInfo();
        cocosGameInfo.setVersion("1.2");

        cocosGameInfo.screen_desity = 2.625f;
        cocosGameInfo.screen_width = 1080;
        cocosGameInfo.screen_height = 1920;

        MTCocosGameInfo.GameListBean gameListBean = new MTCocosGameInfo.GameListBean();
        gameListBean.game_type = 1;
        gameListBean.game_subtype = 0;
        gameListBean.game_runid = MTCocos2dxRender.getGameIndex();
        gameListBean.game_id = "10000180";
        gameListBean.game_name = "magicrender";
        gameListBean.game_path = "";
        gameListBean.frameRate = 30;

        MTCocosGameInfo.GameListBean.GameLayersBean gameLayersBean = new MTCocosGameInfo.GameListBean.GameLayersBean();
        gameLayersBean.game_layer_id = "LDoodle";
        gameLayersBean.game_layer_name = "Doodle";
        gameLayersBean.game_layer_runid = MTCocos2dxRender.getLayerIndex();
        gameLayersBean.game_layer_type = 2;
        gameLayersBean.game_event_type = 63;
        gameLayersBean.game_layer_attr = "";
        gameListBean.game_layers.add(gameLayersBean);
        cocosGameInfo.game_list.add(gameListBean);

        return cocosGameInfo;
    }

    /**
     * Logs the error, then tells the inherited listener before the doodle listener. Listener
     * results are dropped and 0 is always returned.
     */
    private int onNotifyError(int type, int error) {
        MTLog.e(TAG, "notify error, id:" + type + ", value:" + error);

        if (m_Listener != null) {
            m_Listener.onError(type, error);
        }
        if (m_OwnListener != null) {
            m_OwnListener.onError(type, error);
        }

        return 0;
    }

    //添加礼物
    public int addDoodleInfo(final MTDoodleBean bean) {
        MTLog.i(TAG, "addDoodleInfo entry");
        // A null bean or a missing render returns -21 without storing anything.
        if (m_MTCocosRender == null || bean == null) {
            return -21;
        }

        //clone
        final MTDoodleBean inBean = bean.clone();

        // The clone is recorded before the native call is queued, so getDoodleBeans lists it even
        // if that call later fails.
        mDoodleBeanList.add(inBean);

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = 0;
                // The check and the native call both read the clone, so later changes to the
                // caller's bean do not affect the branch.
                if (MTUtils.isValidString(inBean.path)) {
                    ret = MTDoodleGameLayer.nativeAddDoodleInfoEx(MTDoodleGameLayer.this, inBean.giftid, inBean.path);
                } else {
                    // Without a valid path, the bean's type, animation file and animation list
                    // describe the doodle instead.
                    ret = MTDoodleGameLayer.nativeAddDoodleInfo(MTDoodleGameLayer.this, inBean.type, inBean.giftid, inBean.animFile, inBean.animList);
                }
                // The caller already got 0, so a nonzero native result can only reach it through
                // the listeners.
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    // 清空所有礼物
    public int cancelAllDoodle() {
        MTLog.i(TAG, "cancelAllDoodle entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = MTDoodleGameLayer.nativeCancelAllDoodle(MTDoodleGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    // 取消礼物
    public int cancelDoodle() {
        MTLog.i(TAG, "cancelDoodle entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = MTDoodleGameLayer.nativeCancelDoodle(MTDoodleGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * Returns the live list rather than a copy, so callers share it with the layer.
     */
    public List<MTDoodleBean> getDoodleBeans() {
        return mDoodleBeanList;
    }

    @Override
    public int init(String initInfo) {
        MTLog.i(TAG, "init entry");
        if (m_MTCocosRender == null) {
            return -21;
        }

        super.init(initInfo);

        if (MTUtils.isValidString(initInfo)) {
            mInitInfo = initInfo;
        }

        // The task reads m_LayerId and mInitInfo when it runs, not when init is called. A second
        // init before then can change what the first one sends.
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = MTDoodleGameLayer.nativeInit(MTDoodleGameLayer.this, m_LayerId, mInitInfo);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Stores the listener through the base class, then registers this layer natively as the
     * receiver of its events.
     */
    @Override
    public int setGameListener(MTBaseGameListener listener) {
        MTLog.i(TAG, "setDoodleListener entry");
        if (m_MTCocosRender == null) {
            return -21;
        }

        super.setGameListener(listener);
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int err = nativeSetListener(MTDoodleGameLayer.this, MTDoodleGameLayer.this);
                if (err != 0) {
                    onNotifyError(4096, err);
                }
            }
        });

        return 0;
    }

    /**
     * Unlike setGameListener, this leaves the inherited listener alone. Calling both registers the
     * layer natively twice.
     */
    public int setDoodleListener(MTDoobleGameListener listener) {
        MTLog.i(TAG, "setDoodleListener entry");
        if (m_MTCocosRender == null) {
            return -21;
        }

        m_OwnListener = listener;

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int err = nativeSetListener(MTDoodleGameLayer.this, MTDoodleGameLayer.this);
                if (err != 0) {
                    onNotifyError(4096, err);
                }
            }
        });

        return 0;
    }

    /**
     * Called from native code. Forwards each event to the inherited listener, then the doodle
     * listener, and returns 0 whatever they return.
     */
    @Override
    public int onNativeNotify(int type, int err, String msg) {
        MTLog.i(TAG, "native notify id:" + type + ", value:" + err + ", desc:" + msg);

        if (m_Listener != null) {
            m_Listener.onNotify(type, err, msg);
        }
        if (m_OwnListener != null) {
            m_OwnListener.onNotify(type, err, msg);
        }

        return 0;
    }

    /**
     * Calls the base stop, then runs nativeDone through runSyncTask instead of queueing it. A
     * nonzero result is only logged, not sent to listeners, and stop still returns 0.
     */
    @Override
    public int stop() {
        MTLog.i(TAG, "stop entry");
        if (m_MTCocosRender == null) {
            return -21;
        }

        super.stop();

        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = MTDoodleGameLayer.nativeDone(MTDoodleGameLayer.this);
                if (ret != 0) {
                    MTLog.e(TAG, "stop err:" + ret);
                }
            }
        });

        return 0;
    }

    /**
     * Each native function takes the layer as its first argument, and every caller here treats a
     * nonzero return as failure.
     */
    public static native int nativeInit(MTDoodleGameLayer layer, int layertype, String param);

    public static native int nativeAddDoodleInfo(MTDoodleGameLayer layer, int type, String id, String animFile, String animList);

    public static native int nativeAddDoodleInfoEx(MTDoodleGameLayer layer, String id, String doodlePath);

    public static native int nativeCancelAllDoodle(MTDoodleGameLayer layer);

    public static native int nativeCancelDoodle(MTDoodleGameLayer layer);

    public static native int nativeSetListener(MTDoodleGameLayer layer, MTGameNativeListener listener);

    public static native int nativeDone(MTDoodleGameLayer layer);


    /**
     * Callback pair for doodle events and errors, set through setDoodleListener. This class
     * ignores the values they return.
     */
    public interface MTDoobleGameListener {
        int onNotify(int type, int err, String msg);
        int onError(int type, int error);
    }
}
