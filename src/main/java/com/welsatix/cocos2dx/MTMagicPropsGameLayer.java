/*
 * Bridges a magic-props Cocos2d-x layer to native code. Each public operation first checks that a
 * Cocos render exists, then queues the matching native call on that render with runAsyncTask, or
 * with runSyncTask for getTouchInfos and stop. A nonzero native result goes to the listener's
 * onError with id 4096, except in stop, which only logs it. Native notifications return through
 * onNativeNotify: touch-info ones are kept for getTouchInfos, and all others go to the listener.
 * setGameListener is the call that registers this layer with native code as its listener.
 */
package com.welsatix.cocos2dx;

import com.welsatix.cocos2dx.base.MTBaseGameLayer;
import com.welsatix.cocos2dx.base.MTBaseGameListener;
import com.welsatix.cocos2dx.base.MTCocosGameInfo;
import com.welsatix.cocos2dx.base.MTGameNativeListener;
import com.welsatix.cocos2dx.base.MTLayerResourceInfo;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.MTCocos2dxRender;

public class MTMagicPropsGameLayer extends MTBaseGameLayer implements MTGameNativeListener {

    private static final String TAG = "MTMagicPropsGameLayer";
    /**
     * With the magic-props base of 0x3010 these ids are 0x3011 to 0x3014, and only the TOUCHINFO
     * id is handled differently in onNativeNotify.
     */
    public static final int MT_MAGICPROPS_NOTIFY_INIT = MT_MAGICPROPS_NOTIFY_DEFAULT + 1;			// 初始化
    public static final int MT_MAGICPROPS_NOTIFY_DONE = MT_MAGICPROPS_NOTIFY_DEFAULT + 2;			// 结束
    public static final int MT_MAGICPROPS_NOTIFY_ADDONE = MT_MAGICPROPS_NOTIFY_DEFAULT + 3;			// 添加element单个progress回调
    public static final int MT_MAGICPROPS_NOTIFY_TOUCHINFO = MT_MAGICPROPS_NOTIFY_DEFAULT + 4;		// 获取acv轨迹单个progress回调

    public static native int nativeInit(MTMagicPropsGameLayer listener,int id, String info);
    public static native int nativeSetListener(MTMagicPropsGameLayer layer, MTGameNativeListener listener);
    public static native int nativeAddResInfo(MTMagicPropsGameLayer layer,String info);
    public static native int nativeDone(MTMagicPropsGameLayer layer);
    public static native int nativeCancel(MTMagicPropsGameLayer layer);
    public static native int nativeCancelAll(MTMagicPropsGameLayer layer);
    public static native int nativeResetResInfo(MTMagicPropsGameLayer layer);
	public static native int nativeGetTouchInfos(MTMagicPropsGameLayer layer);
    public static native int nativeWritehTouchInfos(MTMagicPropsGameLayer layer,String fileName);

	/**
	 * Holds the last touch-info string delivered by onNativeNotify, and getTouchInfos clears it
	 * before each request.
	 */
	private String m_touchInfo;
    /**
     * Java-side record of every resource info accepted by addResInfo, in call order, and
     * resetResInfo does not empty it.
     */
    private List<MTLayerResourceInfo> mResInfoList;
    /**
     * Init string passed to native code, which stays at the last valid value given to init, or
     * empty if none was given.
     */
    private String mInitInfo;

    public MTMagicPropsGameLayer(MTCocos2dxRender render) {
        super(render);
        mResInfoList = new ArrayList<>();
        mInitInfo = "";
        m_touchInfo = "";
    }

    public void release() {
        super.release();
    }

    /**
     * Builds a startup script with one game at 16 fps and no layers, differing from
     * getMagicPropsDefaultStartupScript only in frame rate and in lacking the magic-props layer.
     */
    public static MTCocosGameInfo getDefaultStartupScript() {
        MTCocosGameInfo info = new MTCocosGameInfo();
        info.setVersion("1.2");
        info.screen_desity = 2.625f;
        info.screen_width = 1080;
        info.screen_height = 1920;
        MTCocosGameInfo.GameListBean bean = new MTCocosGameInfo.GameListBean();
        bean.game_type = 1;
        bean.game_subtype = 0;
        bean.game_runid = MTCocos2dxRender.getGameIndex();
        bean.game_id = "10000181";
        bean.game_name = "magicrender";
        bean.game_path = "";
        bean.frameRate = 16;
        bean.game_interval = 0;
        info.game_list.add(bean);
        return info;
    }

    /**
     * Uses the same screen settings and game id as getDefaultStartupScript but at 30 fps, with one
     * layer typed MT_LAYER_TYPE_MAGICPROPS, and each call draws fresh game and layer run ids from
     * MTCocos2dxRender.
     */
    public static MTCocosGameInfo getMagicPropsDefaultStartupScript() {
        MTCocosGameInfo info = new MTCocosGameInfo();
        info.setVersion("1.2");
        info.screen_desity = 2.625f;
        info.screen_width = 1080;
        info.screen_height = 1920;
        MTCocosGameInfo.GameListBean bean = new MTCocosGameInfo.GameListBean();
        bean.game_type = 1;
        bean.game_subtype = 0;
        bean.game_runid = MTCocos2dxRender.getGameIndex();
        bean.game_id = "10000181";
        bean.game_name = "magicrender";
        bean.game_path = "";
        bean.frameRate = 30;
        bean.game_interval = 0;
            MTCocosGameInfo.GameListBean.GameLayersBean layer = new MTCocosGameInfo.GameListBean.GameLayersBean();
            layer.game_layer_id = "LMagicProps";
            layer.game_layer_name = "MagicProps";
            layer.game_layer_runid = MTCocos2dxRender.getLayerIndex();
            layer.game_layer_type= MTBaseGameLayer.MT_LAYER_TYPE_MAGICPROPS;
            layer.game_event_type = 63;
            layer.game_layer_attr = "";
            bean.game_layers.add(layer);
        info.game_list.add(bean);
        return info;
    }

    /**
     * Returns the field itself rather than a copy, so changes a caller makes to the list also
     * change this layer's record.
     */
    public List<MTLayerResourceInfo> getResInfoList() {
        return mResInfoList;
    }

    public String getTouchInfos() {
		MTLog.i(TAG, "getTouchInfos enter");
        if (null == m_MTCocosRender) {
            return "";
        }

		// Cleared first so that a request which gets no touch-info notification returns an empty
		// string rather than an earlier result.
		m_touchInfo = "";

        // runSyncTask is used here, unlike the async calls elsewhere, because m_touchInfo is read
        // right after, and the returned value is whatever onNativeNotify stored under
        // MT_MAGICPROPS_NOTIFY_TOUCHINFO by then.
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeGetTouchInfos(MTMagicPropsGameLayer.this);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
		return m_touchInfo;
    }
    
    @Override
    public int init(String info) {
        MTLog.i(TAG, "init entry, info:" + info);
        if (null == m_MTCocosRender) {
            return -21;
        }

        super.init(info);

        // An invalid info string leaves mInitInfo unchanged, so native code receives the previous
        // value, which starts out empty.
        if (MTUtils.isValidString(info)) {
            mInitInfo = info;
        }

        // Returns 0 as soon as the task is queued, so a native failure arrives later through the
        // listener's onError, not through this return value.
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeInit(MTMagicPropsGameLayer.this, m_LayerId, mInitInfo);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    @Override
    public int onNativeNotify(int id, int value, String info) {
        MTLog.i(TAG, "native notify id:" + id + ", value:" + value + ", desc:" + info);

        // Touch-info notifications are consumed here and never forwarded, while every other id,
        // including INIT and DONE, reaches the listener only if one is set.
        if (MT_MAGICPROPS_NOTIFY_TOUCHINFO != id) {
            if(m_Listener != null) {
                m_Listener.onNotify(id, value, info);
            }
        } else {
            m_touchInfo = info;
        }
        return 0;
    }

    /**
     * Routes a failure to the listener's onError, and with no listener set the failure is only
     * logged.
     */
    private int onNotifyError(int id, int value) {
        MTLog.e(TAG, "notify error, id:" + id + ", value:" + value);
        if(m_Listener != null) {
            m_Listener.onError(id, value);
        }
        return 0;
    }

    @Override
    public int setGameListener(MTBaseGameListener listener) {
        MTLog.i(TAG, "setGameListener entry");
        if (null == m_MTCocosRender) {
            return -21;
        }

        // The Java listener is stored before native code is told about this layer, so
        // notifications forwarded by onNativeNotify can already reach it.
        super.setGameListener(listener);
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                // This layer is passed as the native listener, which is how native notifications
                // come back into onNativeNotify.
                int ret = nativeSetListener(MTMagicPropsGameLayer.this, MTMagicPropsGameLayer.this);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }


    public int cancel() {
        MTLog.i(TAG, "cancel entry");
        if (null == m_MTCocosRender) {
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancel(MTMagicPropsGameLayer.this);
                if(ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    public int cancelAll() {
        MTLog.i(TAG, "cancelAll entry");
        if (null == m_MTCocosRender) {
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancelAll(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    public int addResInfo(final MTLayerResourceInfo info) {
        MTLog.i(TAG, "addResInfo entry");
        if (null == m_MTCocosRender || null == info) {
            return -21;
        }

        // The info stays in the Java list even if the queued native call later fails.
        mResInfoList.add(info);
        // Serialized now, on the caller's thread, so the task sends the state the info had at the
        // time of this call.
        final String serialInfo = MTLayerResourceInfo.serialInfo(info);
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeAddResInfo(MTMagicPropsGameLayer.this, serialInfo);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    public int resetResInfo() {
        MTLog.i(TAG, "resetResInfo entry");
        if (null == m_MTCocosRender) {
            return -21;
        }

        // Only the native side is reset here, and mResInfoList keeps its entries.
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeResetResInfo(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    public int stop() {
        MTLog.i(TAG, "stop entry");
        if (null == m_MTCocosRender) {
            return -21;
        }

        super.stop();
        // Unlike the other operations this waits for nativeDone and only logs a failure, so stop
        // never triggers the listener's onError.
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeDone(MTMagicPropsGameLayer.this);
                if (ret != 0) {
                    MTLog.e(TAG, "stop err:" + ret);
                }
            }
        });
        return 0;
    }

	public int writehTouchInfos(final String fileName) {
		 MTLog.i(TAG, "writehTouchInfos entry, fileName:" + fileName);
        // Rejects an invalid file name before queuing anything, returning -21, the same code used
        // when no Cocos render is set.
        if (null == m_MTCocosRender || !MTUtils.isValidString(fileName)) {
            return -21;
        }
		
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeWritehTouchInfos(MTMagicPropsGameLayer.this, fileName);
                if (ret != 0) {
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
	}
}
