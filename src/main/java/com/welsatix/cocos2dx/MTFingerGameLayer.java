/*
 * Wraps one native finger layer drawn by the Cocos2d-x render. Each public call returns -21 when
 * the render, or an argument it needs, is missing. Otherwise it queues its native function with
 * runAsyncTask and returns 0 at once. Resource infos from addResInfo and addResInfos are recorded
 * in m_ResHolder and serialized into the string form of addResInfo, while addResFile goes straight
 * to its own native call. Native failures come back through onNotifyError and native events
 * through onNativeNotify, both to the one listener held in this class. stop alone uses
 * runSyncTask.
 */
package com.welsatix.cocos2dx;

import com.welsatix.cocos2dx.base.MTBaseGameLayer;
import com.welsatix.cocos2dx.base.MTBaseGameListener;
import com.welsatix.cocos2dx.base.MTCocosGameInfo;
import com.welsatix.cocos2dx.base.MTGameNativeListener;
import com.welsatix.cocos2dx.base.MTLayerResHolder;
import com.welsatix.cocos2dx.base.MTLayerResourceInfo;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.List;

import org.cocos2dx.lib.MTCocos2dxRender;

public class MTFingerGameLayer extends MTBaseGameLayer implements MTGameNativeListener {
    public static final int MT_FINGERGAME_NOTIFY_INIT = 0x3031;
    public static final int MT_FINGERGAME_NOTIFY_DONE = 0x3032;
    public static final int MT_FINGERGAME_NOTIFY_ADDONE = 0x3033;
    public static final int MT_FINGERGAME_NOTIFY_TIPINFO = 0x3034;

    private static final String TAG = "MTFingerGameLayer";
    /**
     * Local record of the resource infos handed to addResInfo and addResInfos. getResInfoList
     * exposes its list directly.
     */
    private MTLayerResHolder m_ResHolder;
    /**
     * Declared in this class, so it is the field that setGameListener fills and the notify paths
     * read. The base setGameListener is never called here.
     */
    private MTBaseGameListener m_Listener;

    private String mInitInfo;

    public MTFingerGameLayer(MTCocos2dxRender render) {
        super(render);
        m_ResHolder = new MTLayerResHolder();
        mInitInfo = "";
    }

    /**
     * Description with one game entry, no layers, 16 frames per second and an interval of 0. The
     * run id is read from getGameIndex at call time.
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
        gameListBean.game_id = "10000182";
        gameListBean.game_name = "magicrender";
        gameListBean.game_path = "";
        gameListBean.frameRate = 16;
        gameListBean.game_interval = 0;

        cocosGameInfo.game_list.add(gameListBean);

        return cocosGameInfo;
    }

    /**
     * Like getDefaultStartupScript but at 30 frames per second, with one finger layer entry whose
     * run id comes from getLayerIndex.
     */
    public static MTCocosGameInfo getMagicPropsDefaultStartupScript() {
        MTCocosGameInfo cocosGameInfo = new MTCocosGameInfo();
        cocosGameInfo.setVersion("1.2");
        cocosGameInfo.screen_desity = 2.625f;
        cocosGameInfo.screen_width = 1080;
        cocosGameInfo.screen_height = 1920;

        MTCocosGameInfo.GameListBean gameListBean = new MTCocosGameInfo.GameListBean();
        gameListBean.game_type = 1;
        gameListBean.game_subtype = 0;
        gameListBean.game_runid = MTCocos2dxRender.getGameIndex();
        gameListBean.game_id = "10000182";
        gameListBean.game_name = "magicrender";
        gameListBean.game_path = "";
        gameListBean.frameRate = 30;
        gameListBean.game_interval = 0;

        MTCocosGameInfo.GameListBean.GameLayersBean gameLayersBean = new MTCocosGameInfo.GameListBean.GameLayersBean();
        gameLayersBean.game_layer_id = "LFinger";
        gameLayersBean.game_layer_name = "Finger";
        gameLayersBean.game_layer_runid = MTCocos2dxRender.getLayerIndex();
        gameLayersBean.game_layer_type = 2;
        gameLayersBean.game_event_type = 63;
        gameLayersBean.game_layer_attr = "";
        gameListBean.game_layers.add(gameLayersBean);
        cocosGameInfo.game_list.add(gameListBean);

        return cocosGameInfo;
    }

    /**
     * Only this class's listener is told. Its result is ignored and 0 is always returned.
     */
    private int onNotifyError(int type, int error) {
        MTLog.e(TAG, "notify error, id:" + type + ", value:" + error);

        if (m_Listener != null) {
            m_Listener.onError(type, error);
        }

        return 0;
    }

    // 添加资源文件及其起点、终点和时长
    public int addResFile(final String path, final int action, final float startX, final float startY, final float dstX, final float dstY, final float duration) {
        MTLog.i(TAG, "addResFile entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int err = nativeAddResFile(MTFingerGameLayer.this, path, action, startX, startY, dstX, dstY, duration);
                // The caller already got 0, so a nonzero native result is sent to the listener
                // with type 4096 instead.
                if (err != 0) {
                    onNotifyError(4096, err);
                }
            }
        });
        return 0;
    }

    public int addResInfo(final MTLayerResourceInfo info) {
        MTLog.i(TAG, "addResInfo entry");
        // A null info or a missing render returns -21 before m_ResHolder is touched.
        if (m_MTCocosRender == null || info == null) {
            return -21;
        }

        // The info is recorded first, so it stays in the list even if its serialized form is
        // rejected below and -21 is returned.
        m_ResHolder.resbeans.add(info);

        String serialInfo = MTLayerResourceInfo.serialInfo(info);
        // Delegates to the string overload, whose result becomes this method's result.
        return addResInfo(serialInfo);
    }

    public int addResInfos(final MTLayerResHolder resHolder) {
        MTLog.i(TAG, "addResInfos entry");
        if (m_MTCocosRender == null || resHolder == null) {
            return -21;
        }

        // Hands resHolder to m_ResHolder.set, then serializes the layer's own holder rather than
        // the argument. Whatever set leaves in the holder is therefore what native code receives.
        m_ResHolder.set(resHolder);

        String serialInfo = MTLayerResHolder.serialInfo(m_ResHolder);
        return addResInfo(serialInfo);
    }

    // 取消挥动
    public int cancel() {
        MTLog.i(TAG, "cancel entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancel(MTFingerGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    // 取消所有
    public int cancelAll() {
        MTLog.i(TAG, "cancelAll entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancelAll(MTFingerGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    // 增加判断
    public int checkAction(final int action) {
        MTLog.i(TAG, "checkSprite entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCheckAction(MTFingerGameLayer.this, action);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * Returns the holder's live list, not a copy.
     */
    public List<MTLayerResourceInfo> getResInfoList() {
        return m_ResHolder.resbeans;
    }

    @Override
    public int init(String initInfo) {
        MTLog.i(TAG, "init entry");
        if (m_MTCocosRender == null) {
            return -21;
        }

        super.init(initInfo);

        // A rejected initInfo keeps the previous value, which starts empty.
        if (MTUtils.isValidString(initInfo)) {
            mInitInfo = initInfo;
        }

        // The task reads m_LayerId and mInitInfo when it runs, so a second init before then
        // changes what the first one sends.
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = MTFingerGameLayer.nativeInit(MTFingerGameLayer.this, m_LayerId, mInitInfo);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    public int launch() {
        MTLog.i(TAG, "addAnimSprite entry");
        if (m_MTCocosRender == null) {
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeLaunch(MTFingerGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    @Override
    public int onNativeNotify(int type, int err, String msg) {
        MTLog.i(TAG, "native notify id:" + type + ", value:" + err + ", desc:" + msg);

        // Tip events are logged again with their message, then forwarded like any other event.
        if (type == MT_FINGERGAME_NOTIFY_TIPINFO) {
            MTLog.i(TAG, "tip info:" + msg);
        }

        if (m_Listener != null) {
            m_Listener.onNotify(type, err, msg);
        }

        return 0;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Stores the listener here and registers this layer natively as the receiver of its events. A
     * null listener is stored too, which silences later notifications and errors.
     */
    @Override
    public int setGameListener(final MTBaseGameListener listener) {
        MTLog.i(TAG, "setGameListener entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        this.m_Listener = listener;

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int err = nativeSetListener(MTFingerGameLayer.this, MTFingerGameLayer.this);
                if (err != 0) {
                    onNotifyError(4096, err);
                }
            }
        });

        MTLog.i(TAG, "setGameListener end");

        return 0;
    }

    // 设置边缘滑动的参数
    public int setRegion(final int minEdge, final int maxEdge) {
        MTLog.i(TAG, "setRegion entry");
        if (m_MTCocosRender == null) {
            return -21;
        }
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeSetRegion(MTFingerGameLayer.this, minEdge, maxEdge);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    /**
     * Calls the base stop, then runs nativeDone through runSyncTask instead of queueing it. A
     * nonzero result is only logged, and stop still returns 0.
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
                int ret = MTFingerGameLayer.nativeDone(MTFingerGameLayer.this);
                if (ret != 0) {
                    MTLog.e(TAG, "stop err:" + ret);
                }
            }
        });

        return 0;
    }

    /**
     * The string form that the other resource calls funnel into. A string rejected by
     * isValidString, like a missing render, returns -21 and nothing is queued.
     */
    public int addResInfo(final String info) {
        MTLog.i(TAG, "addResInfo entry, info:" + info);
        if (m_MTCocosRender != null && MTUtils.isValidString(info)) {
            m_MTCocosRender.runAsyncTask(new Runnable() {
                @Override
                public void run() {
                    int err = nativeAddResInfo(MTFingerGameLayer.this, info);
                    if (err != 0) {
                        onNotifyError(4096, err);
                    }
                }
            });
            MTLog.i(TAG, "addResInfo end");
            return 0;
        }
        return -21;
    }

    /**
     * Each native function takes the layer first, and every caller here treats a nonzero return as
     * failure.
     */
    public static native int nativeInit(MTFingerGameLayer layer, int layertype, String param);

    public static native int nativeAddResInfo(MTFingerGameLayer layer, String info);

    public static native int nativeAddResFile(MTFingerGameLayer layer, String path, int action, float startX, float startY, float dstX, float dstY, float duration);

    public static native int nativeLaunch(MTFingerGameLayer layer);

    public static native int nativeCancel(MTFingerGameLayer layer);

    public static native int nativeCancelAll(MTFingerGameLayer layer);

    public static native int nativeCheckAction(MTFingerGameLayer layer, int action);

    public static native int nativeSetListener(MTFingerGameLayer layer, MTGameNativeListener listener);

    public static native int nativeSetRegion(MTFingerGameLayer layer, int minEdge, int maxEdge);

    public static native int nativeDone(MTFingerGameLayer layer);

}
