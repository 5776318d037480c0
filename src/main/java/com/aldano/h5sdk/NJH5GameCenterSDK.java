/*
 * Entry point for the host app: a lazily created singleton that registers the caller's observer on
 * the "njGame_eventBusKey" LiveEventBus channel, makes sure NJGameService is running, and posts
 * user-info and enter-game messages on that channel. initSdk, updateUserInfoEvent and
 * enterGameEvent all go through getGameServiceStatus, which uses mainContext to start the service
 * when it is not among the running services. For that reason initSdk must run before the two event
 * methods. serviceInit stores a second context, which getChildContext hands to NJH5WebViewCallBack
 * for launching activities and toasts. The time of the last enterGameEvent is shared state that
 * throttles initSdk.
 */
package com.aldano.h5sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.aldano.h5sdk.model.NJEventMessage;
import com.aldano.h5sdk.utils.LogUtil;
import com.aldano.h5sdk.view.controller.NJGameCenterController;
import com.aldano.h5sdk.view.service.NJGameService;

import java.util.List;

/**
 * sdk入口文件
 */
public class NJH5GameCenterSDK {

    /**
     * isRunService compares this against running services' class names, so it has to equal
     * NJGameService's fully qualified name; otherwise the service is started again on every call.
     */
    private static String gameServiceName = "com.aldano.h5sdk.view.service.NJGameService";
    private Context mainContext;
    private Context childContext;
    public static NJH5GameCenterSDK instance;
    /**
     * Starts at 0, so the first initSdk always passes the throttle; only enterGameEvent updates
     * it.
     */
    private long lastclickTime = 0;
    private long clickMixTag = 1000;
    public static boolean showTitleView = true;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static NJH5GameCenterSDK getInstance() {
        if (instance == null) {
            instance = new NJH5GameCenterSDK();
        }
        return instance;
    }


    /**
     * app初始化sdk
     * @param context
     * @param observer
     */
    public void initSdk(Context context, Observer<NJEventMessage> observer) {
        // Ignores initSdk within clickMixTag ms of the last enterGameEvent: with enterGameEvent at
        // t=5000, a call at t=5600 gives 600 < 1000 and returns; at t=6000, 1000 is not < 1000, so
        // it proceeds.
        if (System.currentTimeMillis() - lastclickTime < clickMixTag) {
            LogUtil.i("---initSdk  --------   点击频繁 过滤此次点击 ");
            return;
        }

        LogUtil.i("NJH5GameCenterSDK  ---  initSdk  --------  context = " + context);
        // observer must be non-null, since toString is called on it before it is registered.
        LogUtil.i("NJH5GameCenterSDK  observer:" + observer.toString());
        LogUtil.i("NJH5GameCenterSDK  注册广播观察者："+LiveEventBus.get("njGame_eventBusKey", NJEventMessage.class).toString());
        //-----------------------------接收主进程消息初始化---------------------------------------------------------------------------------
        mainContext = context;
        // Points LiveEventBus at the host context before the observer is attached.
        LiveEventBus.config().setContext(mainContext);
        // observeForever has no lifecycle owner, so the observer gets every message on this key,
        // including the posts below, until it is removed; each initSdk that passes the throttle
        // registers it again.
        LiveEventBus.get("njGame_eventBusKey", NJEventMessage.class).observeForever(observer);
        //初始化
        getGameServiceStatus(true);

    }


    /**
     * 主进程util相关
     * @param  isDebug  是否开启log
     */
    public void setLogDebug(boolean isDebug) {
        // Static flag, so it switches logging for every caller in this process.
        LogUtil.isDebug = isDebug;

    }

    /**
     * H5控制器初始化方法
     * @param context   context
     */
    public void serviceInit(Context context) {
        //子进程初始化
        LogUtil.i("---  serviceInit  --------  context = " + context);
        childContext = context;
        // Replaces the bus context set by initSdk with this context.
        LiveEventBus.config().setContext(context);
    }


    /**
     * 用户信息同步
     *
     */
    public void updateUserInfoEvent(String msg) {
        LogUtil.i("---updateUserInfoEvent -------  userInfo："+msg);
        //游戏没有开启的时候 开启游戏服务
        getGameServiceStatus(false);
        LiveEventBus.get("njGame_eventBusKey").post(new NJEventMessage("set_userinfo", msg));
    }


    /**
     * 开启游戏
     * @param msg  json
     */
    public void enterGameEvent(String msg) {
        //记录点击时间，initSdk 据此过滤频繁调用
        LogUtil.i("---enterGameEvent -------");
        // Recorded so that an initSdk arriving within the next second is ignored.
        lastclickTime = System.currentTimeMillis();
        //游戏没有开启的时候 开启游戏服务
        getGameServiceStatus(false);
        LiveEventBus.get("njGame_eventBusKey").post(new NJEventMessage("openpage_game_event", msg));
    }



    public Context getChildContext() {
        return childContext;
    }


    /**
     * 游戏盒Service启动广播相关
     * @param observeType true 初始化的广播
     */
    private void getGameServiceStatus(boolean observeType) {
        // Needs mainContext, which only initSdk sets.
        boolean isrun = isRunService(mainContext, gameServiceName);
        if (!isrun) {
            Intent mIntent = new Intent(mainContext, NJGameService.class);
            // Android 8.0 (API 26) and later require startForegroundService to start a service
            // from the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mainContext.startForegroundService(mIntent);
            } else {
                mainContext.startService(mIntent);
            }
        }
        //点击SDK初始化 发现NJGameService 已经发现正在运行，立马返回游戏SDK初始化成功
        if (isrun && observeType) {
            LogUtil.i("NJGameService服务正在运行  直接返回游戏SDK初始化成功 ");
            NJGameCenterController.getInstance().initResult();
        }

    }

    //是否属于运行状态
    private boolean isRunService(Context context, String serviceName) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry; a match is by class name alone.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (serviceName.equals(runningService.get(i).service.getClassName())) {
                LogUtil.i(gameServiceName + " 正在运行状态 ");
                return true;
            }
        }
        return false;
    }
}
