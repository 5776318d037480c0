/*
 * Drives a fruit-cut game layer on top of the shared cocos render: each public call forwards to a
 * static native method and native notifications are relayed back to the Java listener. Every
 * public call first checks that the render exists and returns -21 if not, then hands the native
 * call to the render as a task and returns 0 without waiting for the native result. A nonzero
 * native result from a runAsyncTask task reaches the listener through onNotifyError with type
 * 4096, while stop only logs it. Resource descriptions are kept in a local holder and also sent to
 * native code as serialized strings.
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

public class MTFruitCutGameLayer extends MTBaseGameLayer implements MTGameNativeListener {

    private static final String TAG = "MTFruitCutGameLayer";

    /**
     * Notification type values for this layer; onNativeNotify forwards whatever type native code
     * sends without comparing it to these.
     */
    public static final int MT_FRUITCUT_NOTIFY_INIT = 0x3051;
    public static final int MT_FRUITCUT_NOTIFY_DONE = 0x3052;
    public static final int MT_FRUITCUT_NOTIFY_ADDONE = 0x3053;


    /**
     * Java-side record of resources added through the object overloads; getResInfoList returns
     * this holder's resbeans list itself, so callers see later additions.
     */
    private MTLayerResHolder m_ResHolder = new MTLayerResHolder();
    /**
     * Starts empty and is overwritten only by a valid init parameter, so an init with an invalid
     * string reuses the last valid one.
     */
    private String mInitInfo = "";

    public MTFruitCutGameLayer(MTCocos2dxRender render){
        super(render);
    }

    /**
     * Returns -21 for a missing render or an invalid string; otherwise returns 0 as soon as the
     * task is queued, so a native failure shows up only later through onNotifyError.
     */
    public int addResInfo(String configInfo){
        MTLog.i(TAG, "addResInfo entry, info:" + configInfo);
        if(null == m_MTCocosRender || !MTUtils.isValidString(configInfo)){
            return -21;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {

            @Override
            public void run() {
                // configInfo is captured by the anonymous task, so the parameter must stay
                // effectively final.
                int ret = nativeAddResInfo(MTFruitCutGameLayer.this, configInfo);
                if(ret != 0){
                    onNotifyError(4096, ret);
                }
                return;
            }
        });
        MTLog.i(TAG, "addResInfo end");
        return 0;
    }

    /**
     * The info joins the local list before serialization, so the list grows by one per call even
     * when the serialized string is then rejected with -21 or native loading fails.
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
     * The holder is copied into the local one with set, and it is the local holder, not the
     * argument, that is serialized and sent.
     */
    public int addResInfo(MTLayerResHolder holder){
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
     * Errors are logged even when no listener is set; the listener gets the same type and native
     * code.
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

        // The task reads m_LayerId and mInitInfo when it runs, not when it is queued, so their
        // values at execution time are what native code receives.
        super.init(param);
        if(MTUtils.isValidString(param)){
            mInitInfo = param;
        }

        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeInit(MTFruitCutGameLayer.this, m_LayerId, mInitInfo);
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

        // Unlike the other calls, stop uses runSyncTask, and a native error is only logged, never
        // passed to the listener.
        super.stop();
        m_MTCocosRender.runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeDone(MTFruitCutGameLayer.this);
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

        // Native code is given this layer rather than the listener argument, so native
        // notifications arrive in onNativeNotify and are relayed to m_Listener from there.
        super.setGameListener(listener);
        m_MTCocosRender.runAsyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = nativeSetListener(MTFruitCutGameLayer.this, MTFruitCutGameLayer.this);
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
     * Each entry point receives the layer instance; callers treat any nonzero return as a failure.
     */
    public static native int nativeInit(MTFruitCutGameLayer layer, int layerid, String initinfo);
    public static native int nativeDone(MTFruitCutGameLayer layer);
    public static native int nativeSetListener(MTFruitCutGameLayer app, MTGameNativeListener listener);
    public static native int nativeAddResInfo(MTFruitCutGameLayer layer, String resinfo);

    /**
     * @return 默认构建游戏信息脚本内容
     */
    public static MTCocosGameInfo getFruitCutDefaultStartupScript() {
        // Builds a single game entry with one FruitCut layer for a 1080 by 1920 screen at density
        // 2.625 and frameRate 30; the run ids come from MTCocos2dxRender.getGameIndex and
        // getLayerIndex, called once per invocation.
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
        layerbean.game_layer_id = "LFruitCut";
        layerbean.game_layer_name = "FruitCut";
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
        MTLog.i(TAG, "onNativeNotify id:" + type + ", value:" + value + ", desc:" + desc);
        // Every notification type is passed straight through; without a listener it is only
        // logged.
        if(null != m_Listener){
            m_Listener.onNotify(type, value, desc);
        }
        return 0;
    }

}
