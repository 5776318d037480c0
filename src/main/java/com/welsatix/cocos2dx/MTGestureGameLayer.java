/*
 * Drives a gesture game layer through the shared cocos render, mapping each Java call to a static
 * native method and relaying native notifications back to the Java listener. Every public call
 * returns -21 when the render is missing; otherwise it queues its native call and returns 0 at
 * once. Calls queued with runAsyncTask report a nonzero native result to the listener as error
 * type 4096 through onNotifyError; stop runs its native call through runSyncTask and only logs a
 * failure. Resources are recorded locally and sent as serialized strings. The class also provides
 * cancel and cancelAll, plus two builders for default startup game descriptions.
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

/**
 * @brief 封装图层侧类
 */
public class MTGestureGameLayer extends MTBaseGameLayer implements MTGameNativeListener{

    private static final String TAG = "MTGestureGameLayer";

    /**
     * Notification types for this layer; only MT_GESTURE_NOTIFY_TIPINFO gets extra handling in
     * onNativeNotify, and all types are forwarded to the listener.
     */
    public static final int MT_GESTURE_NOTIFY_INIT = 0x3021;
    public static final int MT_GESTURE_NOTIFY_DONE = 0x3022;
    public static final int MT_GESTURE_NOTIFY_ADDONE = 0x3023;
    public static final int MT_GESTURE_NOTIFY_TIPINFO = 0x3024;

    /**
     * Local copy of added resource descriptions; getResInfoList hands out this holder's resbeans
     * list itself rather than a snapshot.
     */
    private MTLayerResHolder m_ResHolder = new MTLayerResHolder();
    /**
     * Kept between init calls: an invalid init parameter leaves the previous valid value in place,
     * and the initial value is empty.
     */
    private String mInitInfo = "";

    public MTGestureGameLayer(MTCocos2dxRender render){
        super(render);
    }

    /**
     * All the other add methods end here; a valid string is queued for native loading and 0 is
     * returned before native code has run, so 0 does not mean the resource loaded.
     */
    public int addResInfo(String configInfo){
        MTLog.i(TAG, "addResInfo entry, info:" + configInfo);
        if(null == m_MTCocosRender || !MTUtils.isValidString(configInfo)){
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {

            @Override
            public void run() {
                int ret = nativeAddResInfo(MTGestureGameLayer.this, configInfo);
                if(ret != 0){
                    onNotifyError(4096, ret);
                }
            }
        });
        MTLog.i(TAG, "addResInfo end");
        return 0;
    }

    /**
     * The entry is stored locally before its serialized form is checked, so a rejected string
     * still leaves it in the list.
     */
    public int addResInfo(MTLayerResourceInfo info){
        MTLog.i(TAG, "addResInfo entry");
        if(null == m_MTCocosRender || null == info){
            return -21;
        }

        m_ResHolder.resbeans.add(info);
        return addResInfo(MTLayerResourceInfo.serialInfo(info));
    }

    /**
     * Named addResInfos here, unlike the matching overload in the fruit-cut layer; the argument is
     * copied into the local holder with set, and the local holder is what gets serialized.
     */
    public int addResInfos(MTLayerResHolder holder){
        MTLog.i(TAG, "addResInfos entry");
        if(null == m_MTCocosRender || null == holder){
            return -21;
        }

        m_ResHolder.set(holder);
        return addResInfo(MTLayerResHolder.serialInfo(m_ResHolder));
    }

    public List<MTLayerResourceInfo> getResInfoList(){
        return m_ResHolder.resbeans;
    }

    /**
     * Queues nativeCancelAll and returns 0 without waiting; the render check is the only failure
     * reported directly, and native errors arrive later as error type 4096.
     */
    public int cancelAll(){
        MTLog.i(TAG, "cancelAll entry");
        if(null == m_MTCocosRender){
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {

            @Override
            public void run() {
                int ret = nativeCancelAll(MTGestureGameLayer.this);
                if(ret != 0){
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }

    /**
     * Same flow as cancelAll but with nativeCancel; the method takes no argument, so native code
     * receives only this layer.
     */
    public int cancel(){
        MTLog.i(TAG, "cancel entry");
        if(null == m_MTCocosRender){
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeCancel(MTGestureGameLayer.this);
                if(ret != 0){
                    onNotifyError(4096, ret);
                }
            }
        });

        return 0;
    }

    /**
     * Logs before checking for a listener, so errors are recorded even when nobody is notified.
     */
    private int onNotifyError(int type, int ret){
        MTLog.e(TAG, "notify error, id:" + type + ", value:" + ret);
        if(null != m_Listener){
            m_Listener.onError(type, ret);
        }
        return 0;
    }

    @Override
    public int init(String param){
        MTLog.i(TAG, "init entry");
        if(null == m_MTCocosRender){
            return -21;
        }

        // super.init runs first; the queued task reads m_LayerId and mInitInfo only when it
        // executes.
        super.init(param);
        if(MTUtils.isValidString(param)){
            mInitInfo = param;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeInit(MTGestureGameLayer.this, m_LayerId, mInitInfo);
                if(ret != 0){
                    onNotifyError(4096, ret);
                }
            }
        });
        return 0;
    }

    @Override
    public int stop(){
        MTLog.i(TAG, "stop entry");
        if(null == m_MTCocosRender){
            return -21;
        }

        // The native shutdown goes through runSyncTask, unlike every other native call here, and
        // its error code stays in the log instead of reaching the listener.
        super.stop();
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeDone(MTGestureGameLayer.this);
                if(ret != 0){
                    MTLog.e(TAG, "stop err:" + ret);
                }
            }
        });
        return 0;
    }

    @Override
    public int setGameListener(MTBaseGameListener listener) {
        MTLog.i(TAG, "setGameListener entry");
        if(null == m_MTCocosRender){
            return -21;
        }

        // Native code is registered with this layer as its listener, so notifications pass through
        // onNativeNotify before reaching m_Listener; the given listener is not passed to native
        // code.
        super.setGameListener(listener);
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeSetListener(MTGestureGameLayer.this, MTGestureGameLayer.this);
                if(ret != 0){
                    onNotifyError(4096, ret);
                }
            }
        });

        MTLog.i(TAG, "setGameListener end");
        return 0;
    }

    @Override
    public void release(){
        super.release();
    }

    /**
     * Each native method receives the layer instance; every caller treats a nonzero result as a
     * failure.
     */
    public static native int nativeInit(MTGestureGameLayer layer, int layerid, String initinfo);
    public static native int nativeDone(MTGestureGameLayer layer);
    public static native int nativeSetListener(MTGestureGameLayer app, MTGameNativeListener listener);
    public static native int nativeAddResInfo(MTGestureGameLayer layer, String resinfo);
    public static native int nativeCancelAll(MTGestureGameLayer layer);
    public static native int nativeCancel(MTGestureGameLayer layer);

    /**
     * Builds a game entry with no layers for a 1080 by 1920 screen at density 2.625 and frameRate
     * 16, with game_runid taken from MTCocos2dxRender.getGameIndex.
     */
    public static MTCocosGameInfo getDefaultStartupScript() {
        MTCocosGameInfo gameinfos = new MTCocosGameInfo();
        gameinfos.setVersion("1.2");
        gameinfos.screen_desity = 2.625f;
        gameinfos.screen_width = 1080;
        gameinfos.screen_height = 1920;

        MTCocosGameInfo.GameListBean gamebean = new MTCocosGameInfo.GameListBean();
        gamebean.game_type = 1;
        gamebean.game_subtype = 0;
        gamebean.game_runid = MTCocos2dxRender.getGameIndex();
        gamebean.game_id = "10000182";
        gamebean.game_name = "magicrender";
        gamebean.game_path = "";
        gamebean.frameRate = 16;
        gamebean.game_interval = 0;

        gameinfos.game_list.add(gamebean);
        return gameinfos;
    }

    /**
     * Same screen and game values as getDefaultStartupScript except frameRate 30, plus one Gesture
     * layer whose run id comes from MTCocos2dxRender.getLayerIndex.
     */
    public static MTCocosGameInfo getMagicPropsDefaultStartupScript() {
        MTCocosGameInfo gameinfos = new MTCocosGameInfo();
        gameinfos.setVersion("1.2");
        gameinfos.screen_desity = 2.625f;
        gameinfos.screen_width = 1080;
        gameinfos.screen_height = 1920;

        MTCocosGameInfo.GameListBean gamebean = new MTCocosGameInfo.GameListBean();
        gamebean.game_type = 1;
        gamebean.game_subtype = 0;
        gamebean.game_runid = MTCocos2dxRender.getGameIndex();
        gamebean.game_id = "10000182";
        gamebean.game_name = "magicrender";
        gamebean.game_path = "";
        gamebean.frameRate = 30;
        gamebean.game_interval = 0;

        MTCocosGameInfo.GameListBean.GameLayersBean layerbean = new MTCocosGameInfo.GameListBean.GameLayersBean();
        layerbean.game_layer_id = "LGesture";
        layerbean.game_layer_name = "Gesture";
        layerbean.game_layer_runid = MTCocos2dxRender.getLayerIndex();
        layerbean.game_layer_type = 2;
        layerbean.game_event_type = 63;
        layerbean.game_layer_attr = "";
        gamebean.game_layers.add(layerbean);

        gameinfos.game_list.add(gamebean);
        return gameinfos;
    }

    @Override
    public int onNativeNotify(int type, int value, String desc) {
        MTLog.i(TAG, "native notify id:" + type + ", value:" + value + ", desc:" + desc);
        // Tip notifications get an extra log line carrying their description, then are forwarded
        // like every other type.
        if(type == MT_GESTURE_NOTIFY_TIPINFO){
            MTLog.i(TAG, "tip info:" + desc);
        }
        if(null != m_Listener){
            m_Listener.onNotify(type, value, desc);
        }
        return 0;
    }

}
